/*
 * Production configuration for PublicProxy, pointing at the shared production server URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.PublicProxy;

/**
 * Public configuration.
 */
class PublicConfiguration extends AbstractProductionConfiguration<PublicProxy> {
    public PublicConfiguration() {
        super(PublicProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLProd;
    }
}
