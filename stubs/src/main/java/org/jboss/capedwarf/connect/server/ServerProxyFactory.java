/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.connect.server;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.jboss.capedwarf.connect.config.Configuration;

/**
 * Builds a proxy of a server interface over the configuration's handler.
 */
public final class ServerProxyFactory {
    private static final Map<Class<?>, ServerProxyInvocationHandler> handlers = new HashMap<Class<?>, ServerProxyInvocationHandler>();

    private ServerProxyFactory() {
    }

    public static synchronized <T> T create(Configuration<T> config) {
        Class<T> proxyClass = config.getProxyClass();
        ServerProxyInvocationHandler handler = handlers.get(proxyClass);
        if (handler == null) {
            handler = config.getServerProxyHandler();
            handlers.put(proxyClass, handler);
        }
        return proxyClass.cast(Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[]{proxyClass}, handler));
    }

    public static synchronized void shutdown(Class<?> proxyClass) {
        ServerProxyInvocationHandler handler = handlers.remove(proxyClass);
        if (handler != null)
            handler.shutdown();
    }
}
