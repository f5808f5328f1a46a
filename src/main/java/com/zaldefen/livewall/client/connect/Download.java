/*
 * A storage operation that fetches content by key through the storage proxy and returns it as a
 * stream. Only the key is stored, in dl_tbl.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.InputStream;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Download
 */
@Table(name = "dl_tbl")
public class Download extends Executable<StorageProxy, InputStream> {
    private String key;

    public Download() {
    }

    public Download(String key) {
        this.key = key;
    }

    InputStream execute(StorageProxy proxy) throws Exception {
        // Returns the proxy's stream; the caller is responsible for reading and closing it.
        return proxy.download(getKey());
    }

    /**
     * Offline gives null, so callers must handle a missing stream.
     */
    InputStream offline() {
        return null;
    }

    @Column
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
