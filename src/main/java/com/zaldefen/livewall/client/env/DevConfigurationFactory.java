/*
 * Registers a development configuration for each of the five proxy interfaces. create looks them
 * up by class, and any proxy not listed here fails with IllegalArgumentException.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.ContentProxy;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * Dev configuration factory.
 */
public class DevConfigurationFactory extends AbstractConfigurationFactory {
    /**
     * Ctor
     */
    public DevConfigurationFactory() {
        addConfiguration(ServerProxy.class, new DevLivewallConfiguration());
        addConfiguration(StorageProxy.class, new DevStorageConfiguration());
        addConfiguration(ContentProxy.class, new DevContentConfiguration());
        addConfiguration(SignInProxy.class, new DevSignInConfiguration());
        addConfiguration(PublicProxy.class, new DevPublicConfiguration());

    }
}
