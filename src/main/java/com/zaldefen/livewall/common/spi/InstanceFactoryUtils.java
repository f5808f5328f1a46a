/*
 * Looks up InstanceFactory providers through ServiceLoader on the given class loader and returns
 * the first whose type() equals or extends the requested type, or null when none matches.
 */
package com.zaldefen.livewall.common.spi;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Factory utils.
 */
public class InstanceFactoryUtils {
    public static <T> InstanceFactory<T> findFactory(ClassLoader cl, Class<T> type) {
        Iterator<InstanceFactory> iterator = ServiceLoader.load(InstanceFactory.class, cl).iterator();
        while (iterator.hasNext()) {
            InstanceFactory factory = iterator.next();
            if (type.isAssignableFrom(factory.type())) {
                return factory;
            }
        }
        return null;
    }
}
