/*
 * Service contract for a factory that reports its product type and creates instances.
 */
package com.zaldefen.livewall.common.spi;

/**
 * Instance factory SPI.
 */
public interface InstanceFactory<T> {
    <U> T create(Class<U> type);
    Class<T> type();
}
