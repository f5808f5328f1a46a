/*
 * Staging configuration for StorageProxy. It is the only staging configuration that uses the
 * separate staging storage URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Storage configuration for Staging environment.
 */
public class StageStorageConfiguration extends AbstractStagingConfiguration<StorageProxy> {
    public StageStorageConfiguration() {
        super(StorageProxy.class);
    }

    @Override
    protected String getURL() {
        return storageURLStage;
    }
}
