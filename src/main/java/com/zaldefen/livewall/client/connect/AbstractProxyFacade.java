/*
 * Base class for client facades that run Executable operations against a remote proxy. Each
 * operation goes through execute(E). When no network is connected, the operation is saved to the
 * database and its offline result is returned. Otherwise it runs on a lazily built proxy, and its
 * stored row is deleted once it succeeds. sync() gathers every stored operation of the types that
 * executables() lists, runs each one, and then lets it update local storage. invalidateProxy and
 * shutdown drop the proxy so that it is rebuilt on the next use.
 */
package com.zaldefen.livewall.client.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.common.spi.InstanceFactoryUtils;
import com.zaldefen.livewall.connect.server.ResponseFacade;
import com.zaldefen.livewall.connect.server.Syncable;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jboss.capedwarf.connect.config.Configuration;
import org.jboss.capedwarf.connect.server.ServerProxyFactory;

/**
 * AbstractProxyFacade
 * 
 * Runs executables against the proxy, or stores them while offline.
 */
public abstract class AbstractProxyFacade<T> implements Syncable, DatabaseAware {

    /**
     * Built lazily and guarded by this object's lock in getProxy and invalidateProxy.
     */
    private T proxy;

    private Configuration<T> configuration;

    private Database database;

    @Override
    public Database getDatabase() {
        return database;
    }

    /**
     * Finds the Configuration factory through the service lookup on this class's loader and
     * creates a configuration for the proxy interface.
     */
    protected static <T> Configuration<T> config(Class<T> proxyClass) {
        return InstanceFactoryUtils.findFactory(AbstractProxyFacade.class.getClassLoader(), Configuration.class).create(proxyClass);
    }

    public AbstractProxyFacade(Class<T> proxyClass, Context context) {
        this.configuration = config(proxyClass);
        this.database = DatabaseFactory.getInstance();
        this.context = context;
    }

    public void shutdown() {
        invalidateProxy();
    }

    /**
     * Builds the proxy at most once until it is invalidated: a server proxy made from the
     * configuration, wrapped by ResponseFacade for the same interface. The method is synchronized
     * so concurrent callers share one instance.
     */
    protected synchronized T getProxy() {
        if (proxy == null) {
            final T delegate = ServerProxyFactory.create(configuration);
            proxy = ResponseFacade.create(configuration.getProxyClass(), delegate);
        }
        return proxy;
    }

    /**
     * Clearing the field makes the next getProxy rebuild the proxy; the server-side proxy for this
     * interface is shut down as well.
     */
    public synchronized void invalidateProxy() {
        proxy = null;
        ServerProxyFactory.shutdown(configuration.getProxyClass());
    }

    @Override
    public void sync() throws Exception {
        execute();
    }

    private Context context;

    /**
     * Is offline
     */
    protected boolean isOffline() {
        return isOffline(context);
    }

    public static boolean isOffline(Context context) {
        // Offline means there is no active network, or the active network is not connected, for
        // example while it is still connecting.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Execute online, or store and return the offline result.
     * 
     * @param executable
     * @return
     */
    protected <E extends Executable<T, V>, V> V execute(E executable) {
        try {
            V result;
            if (isOffline()) {
                getDatabase().save(executable);
                result = executable.offline();
            } else {
                result = executable.execute(getProxy());
                DebugLogger.logExecutable(executable);
                // Removes any stored copy once the operation has run online, so a later sync does
                // not replay it.
                getDatabase().delete(executable);
            }
            return result;
        } catch (Exception e) {
            // On any failure the executable is saved so a later sync can retry it. If a
            // ConnectException lies in the cause chain, it becomes the wrapped cause; otherwise
            // the original exception is wrapped.
            Exception cause = extractRealCause(e);
            getDatabase().save(executable);
            if (cause instanceof ConnectException)
                throw new ExecutionException(cause, executable);
            else throw new ExecutionException(e, executable);
        }
    }

    /**
     * Returns the first ConnectException below e in the chain, or null if there is none; e itself
     * is not checked. Example: wrapper → IOException → ConnectException gives the
     * ConnectException, while wrapper → IOException gives null.
     */
    private Exception extractRealCause(Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null && !(cause instanceof ConnectException))
            cause = extractRealCause(cause);
        return (Exception) cause;
    }

    /**
     * Update local storage
     * 
     * @param executable
     * @param <E>
     */
    protected <E extends Executable<T, V>, V> void update(E executable) {
        executable.update(getDatabase());
    }

    /**
     * Collects the stored operations of every registered type first, then runs them in list order.
     * An ExecutionException from one operation stops the remaining replay, and update runs only
     * after a successful execute.
     */
    protected void execute() throws Exception {
        List<Executable> list = new ArrayList<Executable>();

        for (Class<? extends Executable> ce : executables())
            fetch(ce, list);

        for (Executable executable : list) {
            execute(executable);
            update(executable);
        }
    }

    protected <T extends Executable> void fetch(Class<T> clazz, List<Executable> list) {
        final List<T> all = getDatabase().getAll(clazz);
        list.addAll(all);
    }

    protected abstract Set<Class<? extends Executable>> executables();
}
