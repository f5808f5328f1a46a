/*
 * Staging configuration for ServerProxy. It uses the staging server URL and trusts certificates
 * through the application's truststore.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ServerProxy;

/**
 * Livewall configuration for Staging environment.
 */
public class StageLivewallConfiguration extends AbstractStagingConfiguration<ServerProxy> {
    public StageLivewallConfiguration(){
        super(ServerProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLStage;
    }
}
