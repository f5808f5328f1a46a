/*
 * Declares secure public wall operations under "public", such as "public/ban", and inherits sync
 * from Syncable.
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.WallInfos;
import com.zaldefen.livewall.common.WallSearch;

import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.jboss.capedwarf.common.env.Secure;

/**
 * Public delegator.
 */
@Path("public")
public interface PublicProxy extends Syncable {
    @Path("/batch")
    @Secure
    Status batch();

    @Path("/walls")
    @Secure
    WallInfos getWalls(WallSearch search);

    /**
     * Each of these wall actions sends wallId as a query parameter and returns a Status, which
     * ResponseFacade rejects when it is SERVER_ERROR.
     */
    @Path("/ban")
    @Secure
    Status ban(@QueryParam("wallId") Long wallId);

    @Path("/open")
    @Secure
    Status open(@QueryParam("wallId") Long wallId);

    @Path("/like")
    @Secure
    Status like(@QueryParam("wallId") Long wallId);

    @Path("/abuse")
    @Secure
    Status abuse(@QueryParam("wallId") Long wallId);
}
