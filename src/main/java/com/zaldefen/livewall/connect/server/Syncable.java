package com.zaldefen.livewall.connect.server;

/**
 * Sync-able interface.
 */
public interface Syncable {
    /**
     * Sync.
     *
     * @throws Exception   for any error
     */
    void sync() throws Exception;
}
