/*
 * Development configuration for PublicProxy. Its SSL port is set to the same number as the port in
 * its URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.PublicProxy;

/**
 * Dev public configuration.
 */
class DevPublicConfiguration extends AbstractDevConfiguration<PublicProxy> {
    public DevPublicConfiguration() {
        super(PublicProxy.class);
        this.setSslPort(8080);
    }

    @Override
    protected String getURL() {
        return "http://192.168.121.89:8080";
    }
}
