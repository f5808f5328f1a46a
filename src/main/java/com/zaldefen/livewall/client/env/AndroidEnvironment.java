/*
 * Adapts the framework environment to Android. Reflective method lookups and verbose output go to
 * android.util.Log, and the user token is read from the application's current UserInfo.
 */
package com.zaldefen.livewall.client.env;

import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.common.UserInfo;

import java.lang.reflect.Method;

import org.jboss.capedwarf.common.env.AbstractEnvironment;

/**
 * Android environment.
 */
public class AndroidEnvironment extends AbstractEnvironment {
    @Override
    protected Method getMethod(String name, Class... types) {
        try {
            // Looks up a public Log method by name and parameter types. A wrong signature is
            // turned into an unchecked RuntimeException.
            return Log.class.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void touch() {
        Log.v("Livewall", "Touch!");
    }

    @Override
    protected void verbose(String category, String msg, Throwable t) {
        // Picks the Log.v overload that includes the throwable only when one is given.
        if (t != null)
            Log.v(category, msg, t);
        else
            Log.v(category, msg);
    }

    @Override
    public String getUserToken() {
        UserInfo uinfo = WallApplication.getAppContext().getUserInfo();
        // With no signed-in user info the token is null, not an empty string.
        return (uinfo == null) ? null : uinfo.getAuthToken();
    }
}
