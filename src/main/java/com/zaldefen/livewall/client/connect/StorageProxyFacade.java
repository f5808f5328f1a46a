/*
 * Implements the storage proxy interface on top of the offline-aware base. Uploads and downloads
 * are wrapped as operations, so both are saved while offline and are replayed by sync.
 */
package com.zaldefen.livewall.client.connect;

import android.content.Context;

import com.zaldefen.livewall.common.DataInfo;
import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Upload/download facade
 */
public class StorageProxyFacade extends AbstractProxyFacade<StorageProxy> implements StorageProxy {
    public StorageProxyFacade(Context context) {
        super(StorageProxy.class, context);
    }

    public DataInfo upload(HttpEntity entity) {
        return execute(new Upload(entity));
    }

    public InputStream download(String key) {
        // While offline this returns the Download offline result, which is null.
        return execute(new Download(key));
    }

    /**
     * Upload and Download rows are replayed when this facade syncs.
     */
    protected Set<Class<? extends Executable>> executables() {
        final Set<Class<? extends Executable>> set = new HashSet<Class<? extends Executable>>();
        set.add(Upload.class);
        set.add(Download.class);
        return set;
    }
}
