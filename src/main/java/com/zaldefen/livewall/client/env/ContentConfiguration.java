/*
 * Production configuration for ContentProxy, which uses the shared production server URL rather
 * than the storage one.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;

/**
 * Content configuration.
 */
class ContentConfiguration extends AbstractProductionConfiguration<ContentProxy> {
    public ContentConfiguration() {
        super(ContentProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLProd;
    }
}
