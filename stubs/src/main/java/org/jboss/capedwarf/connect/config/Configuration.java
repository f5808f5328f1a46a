/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.connect.config;

import org.apache.http.conn.scheme.SocketFactory;
import org.jboss.capedwarf.connect.server.ServerProxyInvocationHandler;

/**
 * Where and how a server proxy interface is reached.
 */
public interface Configuration<T> {
    Class<T> getProxyClass();

    String getHostName();

    int getPort();

    int getSslPort();

    String getAppContext();

    /**
     * The socket factory of the secure scheme.
     */
    SocketFactory getSslFactory();

    ServerProxyInvocationHandler getServerProxyHandler();
}
