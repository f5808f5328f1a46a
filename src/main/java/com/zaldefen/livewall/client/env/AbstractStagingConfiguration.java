/*
 * Staging base configuration: debug logging is off, and the SSL socket factory is built on the
 * application's truststore instead of the default one. Subclasses pick either the staging server
 * URL or the staging storage URL.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.client.WallApplication;

import java.security.KeyStore;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Abstract staging configuration.
 */
public abstract class AbstractStagingConfiguration<T> extends AbstractConfiguration<T>{
    protected static final String serverURLStage = "http://staging.example/server";
    protected static final String storageURLStage = "http://staging.example/storage";
    /**
     * Ctor
     *
     * @param proxyClass  proxy class
     */
    protected AbstractStagingConfiguration(Class<T> proxyClass){
        super(false,proxyClass);
    }

    @Override
    public SocketFactory getSslFactory() {
        try {
            // Truststore loading or factory construction failures are rethrown as
            // IllegalStateException, each time getSslFactory is called.
            KeyStore truststore = WallApplication.getAppContext().getTruststore();
            return new SSLSocketFactory(truststore);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
