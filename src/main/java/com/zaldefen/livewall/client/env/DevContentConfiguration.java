/*
 * Development configuration for ContentProxy. Its SSL port is set to the same number as the port
 * in its URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;

/**
 * Dev content configuration.
 */
class DevContentConfiguration extends AbstractDevConfiguration<ContentProxy> {
    public DevContentConfiguration() {
        super(ContentProxy.class);
        this.setSslPort(8080);
    }

    @Override
    protected String getURL() {
        return "http://192.168.121.89:8080";
    }

}
