/*
 * Declares secure sign-in operations under "signin": create an AuthInfo, validate it into a
 * UserInfo, and fetch user info.
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.UserInfo;

import javax.ws.rs.Path;

import org.jboss.capedwarf.common.env.Secure;

/**
 * Sign-in delegator.
 */
@Path("signin")
public interface SignInProxy extends Syncable {
    @Path("/create")
    @Secure
    AuthInfo create();

    @Path("/validate")
    @Secure
    UserInfo validate(AuthInfo authInfo);

    @Path("/userInfo")
    @Secure
    UserInfo userInfo();
}
