/*
 * Base for the client's REST endpoint configurations. The constructor fixes the proxy type, turns
 * on debug logging when asked and always turns debug mode off, then splits the subclass's getURL()
 * into host, port and application context. getURL() is called while the superclass is still being
 * built, so subclasses must return a value that needs none of their own instance fields; the
 * static constants used below meet this.
 */
package com.zaldefen.livewall.client.env;

import com.zaldefen.livewall.connect.server.RestServerProxyHandler;

import java.net.MalformedURLException;
import java.net.URL;

import org.jboss.capedwarf.connect.config.DefaultConfiguration;
import org.jboss.capedwarf.connect.server.ServerProxyInvocationHandler;

/**
 * Abstract configuration.
 */
abstract class AbstractConfiguration<T> extends DefaultConfiguration<T> {

    /**
     * Ctor
     *
     * @param debug       flag
     * @param proxyClass  proxy class
     */
    protected AbstractConfiguration(boolean debug, Class<T> proxyClass) {
        this.setProxyClass(proxyClass);
        this.setDebugLogging(debug);
        this.setDebugMode(false);

        try {
            URL url = new URL(getURL());
            this.setHostName(url.getHost());
            // With no explicit port, URL.getPort() returns -1 and 80 is used instead. A URL ending
            // in ":8180" gives 8180.
            this.setPort(url.getPort() == -1 ? 80 : url.getPort());
            // The path, minus its leading slash, becomes the application context. For example
            // "/app" becomes "app", and an empty path stays empty.
            this.setAppContext(deslash(url.getPath()));
        } catch (MalformedURLException e) {
            throw new RuntimeException("Failed to parse server endpoint url: " + getURL(), e);
        }
    }

    /**
     * Remove unneeded leading '/'
     */
    private String deslash(String path) {
        // Only one leading slash is removed: "//x" becomes "/x".
        return (path.startsWith("/")) ? path.substring(1) : path;
    }

    @Override
    public ServerProxyInvocationHandler getServerProxyHandler() {
        return new RestServerProxyHandler(this);
    }

    /**
     * Url.
     *
     * @return url
     */
    protected abstract String getURL();

}
