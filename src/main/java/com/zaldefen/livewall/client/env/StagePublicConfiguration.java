/*
 * Staging configuration for PublicProxy. It uses the staging server URL and trusts certificates
 * through the application's truststore.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.PublicProxy;

/**
 * Public configuration for Staging environment.
 */
public class StagePublicConfiguration extends AbstractStagingConfiguration<PublicProxy> {
    public StagePublicConfiguration() {
        super(PublicProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLStage;
    }
}
