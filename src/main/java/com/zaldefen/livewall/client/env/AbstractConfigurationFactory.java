/*
 * Holds one Configuration per proxy interface in a map filled by subclass constructors, and hands
 * out that same instance each time create is asked for the proxy class. Registering a class twice
 * keeps the later configuration.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.common.spi.InstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.jboss.capedwarf.connect.config.Configuration;

/**
 * Default factory impl.
 */
abstract class AbstractConfigurationFactory implements InstanceFactory<Configuration> {
    private Map<Class<?>, Configuration> configurations = new HashMap<Class<?>, Configuration>();

    protected <T> void addConfiguration(Class<T> proxyType, Configuration<T> configuration) {
        configurations.put(proxyType, configuration);
    }

    public Class<Configuration> type() {
        return Configuration.class;
    }

    @SuppressWarnings("unchecked")
    public <U> Configuration<U> create(Class<U> proxyClass) {
        // An unregistered proxy class is an error rather than a null result, so a missing entry
        // shows up at the first lookup.
        Configuration<U> configuration = configurations.get(proxyClass);
        if (configuration == null)
            throw new IllegalArgumentException("No such configuration for proxy: " + proxyClass.getName());

        return configuration;
    }
}
