/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.connect.config;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.jboss.capedwarf.connect.server.ServerProxyHandler;
import org.jboss.capedwarf.connect.server.ServerProxyInvocationHandler;

/**
 * Port 80, secure port 443, no application context, the default TLS socket factory.
 */
public class DefaultConfiguration<T> implements Configuration<T> {
    private Class<T> proxyClass;
    private String hostName;
    private int port = 80;
    private int sslPort = 443;
    private String appContext = "";
    private boolean debugLogging;
    private boolean debugMode;

    public Class<T> getProxyClass() {
        return proxyClass;
    }

    public void setProxyClass(Class<T> proxyClass) {
        this.proxyClass = proxyClass;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSslPort() {
        return sslPort;
    }

    public void setSslPort(int sslPort) {
        this.sslPort = sslPort;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public SocketFactory getSslFactory() {
        return SSLSocketFactory.getSocketFactory();
    }

    public ServerProxyInvocationHandler getServerProxyHandler() {
        return new ServerProxyHandler(this);
    }
}
