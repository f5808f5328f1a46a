/*
 * Production base configuration: debug logging is off, and the SSL socket factory is the library's
 * default one. Subclasses choose between the shared server URL and the storage URL.
 */
package com.zaldefen.livewall.client.env;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Abstract production configuration.
 */
abstract class AbstractProductionConfiguration<T> extends AbstractConfiguration<T> {
    protected static final String serverURLProd = "https://server.production.example";
    protected static final String storageURLProd = "https://storage.production.example";

    /**
     * Ctor
     *
     * @param proxyClass  proxy class
     */
    protected AbstractProductionConfiguration(Class<T> proxyClass) {
        super(false, proxyClass);
    }

    @Override
    public SocketFactory getSslFactory() {
        try {
            // Any failure getting the default factory is wrapped in IllegalStateException, so
            // callers see an unchecked error.
            return SSLSocketFactory.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
