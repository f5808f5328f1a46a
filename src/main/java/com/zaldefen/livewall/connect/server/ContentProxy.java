/*
 * Declares the secure content operations under the "content" path; the handler joins class and
 * method paths, so update maps to "content/update".
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.ContentInfo;
import com.zaldefen.livewall.common.Contents;
import com.zaldefen.livewall.common.PurchaseInfo;
import com.zaldefen.livewall.common.Status;

import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.jboss.capedwarf.common.env.Secure;

/**
 * Content delegator.
 */
@Path("content")
public interface ContentProxy {
    @Path("/update")
    @Secure
    Contents update();

    @Path("/reset")
    @Secure
    Contents reset();

    /**
     * The id query parameter is a primitive long, so it can never be null.
     */
    @Path("/info")
    @Secure
    ContentInfo info(@QueryParam("id") long id);

    @Path("/verify")
    @Secure
    Status verify(PurchaseInfo info);
}
