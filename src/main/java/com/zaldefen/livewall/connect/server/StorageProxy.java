/*
 * Declares secure storage operations under "storage": uploading an HttpEntity returns DataInfo,
 * and downloading by key returns an InputStream.
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.DataInfo;

import java.io.InputStream;

import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.apache.http.HttpEntity;
import org.jboss.capedwarf.common.env.Secure;

/**
 * Storage delegator.
 */
@Path("storage")
public interface StorageProxy extends Syncable {
    @Path("/upload")
    @Secure
    DataInfo upload(HttpEntity file);

    @Path("/download")
    @Secure
    InputStream download(@QueryParam("key") String key);
}
