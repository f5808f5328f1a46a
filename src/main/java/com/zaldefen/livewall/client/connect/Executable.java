package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.client.db.Database;

import org.jboss.capedwarf.common.sql.SQLObject;

/**
 * Executable
 */
public abstract class Executable<U, T> extends SQLObject {
    /**
     * Hook run after each replay during sync. The default does nothing.
     */
    void update(Database database) {
    }

    /**
     * Text passed to DebugLogger after a successful online run. It is empty by default.
     */
    public String log() {
        return "";
    }

    /**
     * Execute against the proxy
     * 
     * @param proxy the proxy
     * @return result
     */
    abstract T execute(U proxy) throws Exception;

    /**
     * Executed while offline
     * 
     * @return offline result
     */
    abstract T offline();
}
