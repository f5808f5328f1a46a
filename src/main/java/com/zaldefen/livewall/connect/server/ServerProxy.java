/*
 * Declares the secure main wall operations under the "livewall" path, covering messaging, device
 * registration, wall management, membership and user lookup, plus sync from Syncable. Each
 * method's @Path is appended to "livewall", and @QueryParam arguments become named query
 * parameters.
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.DeviceInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.UserInfos;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.WallInfos;

import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.jboss.capedwarf.common.env.Secure;

/**
 * Server delegator.
 */
@Path("livewall")
public interface ServerProxy extends Syncable {
    @Path("/send")
    @Secure
    CounterInfo send(@QueryParam("wallId") Long wallId, Message message);

    @Path("/ping")
    @Secure
    Status ping();

    /**
     * The path "/msgs" differs from the method name, so renaming the method leaves the request
     * path unchanged.
     */
    @Path("/msgs")
    @Secure
    CounterInfo pushWall(@QueryParam("wallId") Long wallId);

    @Path("/register")
    @Secure
    DeviceInfo register(@QueryParam("regId") String regId);

    @Path("/unregister")
    @Secure
    Status unregister(@QueryParam("regId") String regId);

    /**
     * Both ids travel as query parameters, named oldId and newId.
     */
    @Path("/update-reg")
    @Secure
    DeviceInfo updateRegistration(@QueryParam("oldId") String oldRegId, @QueryParam("newId") String newRegId);

    @Path("/delete-wall")
    @Secure
    Status deleteWall(@QueryParam("wallId") Long wallId);

    /**
     * ResponseFacade checks StatusInfo results and rejects SERVER_ERROR with a non-positive id.
     */
    @Path("/create-wall")
    @Secure
    StatusInfo createWall(WallInfo wallInfo);

    @Path("/add")
    @Secure
    Status add(@QueryParam("wallId") Long wallId, UserInfo userInfo);

    @Path("/changeBackground")
    @Secure
    Status changeBackground(@QueryParam("wallId") Long wallId, @QueryParam("path") String path);

    @Path("/walls")
    @Secure
    WallInfos getWalls();

    @Path("/connect")
    @Secure
    Status connect(@QueryParam("wallId") Long wallId);

    @Path("/disconnect")
    @Secure
    Status disconnect(@QueryParam("wallId") Long wallId);

    @Path("/friends")
    @Secure
    UserInfos getFriends();

    @Path("/inviteLink")
    @Secure
    StatusInfo createInviteAppLink(@QueryParam("wallId") Long wallId);

    @Path("/removeFromWall")
    @Secure
    Status removeFromWall(@QueryParam("wallId") Long wallId);

    /**
     * A UserInfo without a positive id fails the ResponseFacade check.
     */
    @Path("/user")
    @Secure
    UserInfo getUser(@QueryParam("userId") Long userId);
}
