/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.connect.server;

import java.lang.reflect.InvocationHandler;

/**
 * Carries the calls of a server proxy interface to the server.
 */
public interface ServerProxyInvocationHandler extends InvocationHandler {
    /**
     * Releases the connections.
     */
    void shutdown();
}
