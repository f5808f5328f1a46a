/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.env;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The platform the client runs on, found through META-INF/services.
 */
public abstract class AbstractEnvironment {
    /** The header that carries the user's token on secure calls. */
    public static final String TOKEN_HEADER = "X-Auth-Token";

    private static volatile AbstractEnvironment instance;

    /**
     * The registered environment, or null when none is registered.
     */
    public static AbstractEnvironment getEnvironment() {
        if (instance == null) {
            Iterator<AbstractEnvironment> it = ServiceLoader.load(AbstractEnvironment.class, AbstractEnvironment.class.getClassLoader()).iterator();
            if (it.hasNext())
                instance = it.next();
        }
        return instance;
    }

    /**
     * The platform's logging method of that name.
     */
    protected abstract Method getMethod(String name, Class... types);

    public abstract void touch();

    protected abstract void verbose(String category, String msg, Throwable t);

    public abstract String getUserToken();
}
