/*
 * Development configuration for SignInProxy. Its SSL port is set to the same number as the port in
 * its URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.SignInProxy;

public class DevSignInConfiguration extends AbstractDevConfiguration<SignInProxy> {
    public DevSignInConfiguration() {
        super(SignInProxy.class);
        this.setSslPort(8080);
    }

    @Override
    protected String getURL() {
        return "http://192.168.121.89:8080";
    }
}
