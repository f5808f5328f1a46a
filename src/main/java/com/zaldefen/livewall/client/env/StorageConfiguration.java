/*
 * Production configuration for StorageProxy. It is the only production configuration that uses the
 * separate storage URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Storage configuration.
 */
class StorageConfiguration extends AbstractProductionConfiguration<StorageProxy> {
    public StorageConfiguration() {
        super(StorageProxy.class);
    }

    @Override
    protected String getURL() {
        return storageURLProd;
    }
}
