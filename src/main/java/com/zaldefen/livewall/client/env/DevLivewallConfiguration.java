/*
 * Development configuration for ServerProxy. Its SSL port is set to the same number as the port in
 * its URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ServerProxy;

/**
 * Dev Livewall configuration.
 */
class DevLivewallConfiguration extends AbstractDevConfiguration<ServerProxy> {
    public DevLivewallConfiguration() {
        super(ServerProxy.class);
        this.setSslPort(8080);
    }

    @Override
    protected String getURL() {
        return "http://192.168.121.89:8080";
    }
}
