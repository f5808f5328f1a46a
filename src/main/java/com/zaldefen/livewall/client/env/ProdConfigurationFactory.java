/*
 * Registers a production configuration for each of the five proxy interfaces. Storage uses the
 * storage URL, and the other four share the production server URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Production configuration factory.
 */
public class ProdConfigurationFactory extends AbstractConfigurationFactory {
    /**
     * Ctor
     */
    public ProdConfigurationFactory() {
        addConfiguration(ServerProxy.class, new LivewallConfiguration());
        addConfiguration(StorageProxy.class, new StorageConfiguration());
        addConfiguration(ContentProxy.class, new ContentConfiguration());
        addConfiguration(SignInProxy.class, new SignInConfiguration());
        addConfiguration(PublicProxy.class, new PublicConfiguration());

    }
}
