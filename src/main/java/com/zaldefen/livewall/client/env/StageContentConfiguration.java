/*
 * Staging configuration for ContentProxy. It uses the staging server URL and trusts certificates
 * through the application's truststore.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;

/**
 * Content configuration for Staging environment.
 */
public class StageContentConfiguration extends AbstractStagingConfiguration<ContentProxy> {
    public StageContentConfiguration() {
            super(ContentProxy.class);
        }

        @Override
        protected String getURL() {
            return serverURLStage;
        }
}
