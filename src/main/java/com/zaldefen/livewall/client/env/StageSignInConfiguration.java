/*
 * Staging configuration for SignInProxy. It uses the staging server URL and trusts certificates
 * through the application's truststore.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.SignInProxy;

/**
 * Signin configuration for Staging environment.
 */
public class StageSignInConfiguration extends AbstractStagingConfiguration<SignInProxy> {
    public StageSignInConfiguration() {
        super(SignInProxy.class);
    }

    @Override
    protected String getURL() {
        return serverURLStage;
    }
}
