/*
 * Production configuration for ServerProxy, pointing at the shared production server URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ServerProxy;

/**
 * Livewall configuration.
 */
class LivewallConfiguration extends AbstractProductionConfiguration<ServerProxy> {
    public LivewallConfiguration() {
        super(ServerProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLProd;
    }
}
