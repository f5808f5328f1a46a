/*
 * Development configuration for StorageProxy. Unlike the other development configurations, it uses
 * port 8180 for both its URL and its SSL port.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Dev storage configuration.
 */
class DevStorageConfiguration extends AbstractDevConfiguration<StorageProxy> {
    public DevStorageConfiguration() {
        super(StorageProxy.class);
        this.setSslPort(8180);
    }

    @Override
    protected String getURL() {
        return "http://192.168.121.89:8180";
    }
}
