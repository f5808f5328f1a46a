/*
 * Registers a staging configuration for each of the five proxy interfaces. Storage uses the
 * staging storage URL, and the other four share the staging server URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Staging configuration factory.
 */
public class StageConfigurationFactory extends AbstractConfigurationFactory {
    /**
     * Ctor
     */
    public StageConfigurationFactory() {
        addConfiguration(ServerProxy.class, new StageLivewallConfiguration());
        addConfiguration(StorageProxy.class, new StageStorageConfiguration());
        addConfiguration(ContentProxy.class, new StageContentConfiguration());
        addConfiguration(SignInProxy.class, new StageSignInConfiguration());
        addConfiguration(PublicProxy.class, new StagePublicConfiguration());

    }
}
