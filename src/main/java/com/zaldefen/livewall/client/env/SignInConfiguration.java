/*
 * Production configuration for SignInProxy, pointing at the shared production server URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.SignInProxy;

/**
 * Signin configuration.
 */
public class SignInConfiguration extends AbstractProductionConfiguration<SignInProxy> {
    public SignInConfiguration() {
        super(SignInProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLProd;
    }
}
