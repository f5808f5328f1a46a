/* Stand-in for the Facebook SDK 4.x sign-in and social service, which can't be had here: only the members this app calls. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * Logs in one stand-in account at once and reports it to the registered callback. Its token
 * ("standin-fb:id:name:lastName") tells the server replacement the account's id and names.
 */
public class LoginManager {
    public static final String STAND_IN_ID = "1000001";
    public static final String STAND_IN_NAME = "Sam";
    public static final String STAND_IN_LAST_NAME = "Standin";

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("standin-fb:" + STAND_IN_ID + ":" + STAND_IN_NAME + ":" + STAND_IN_LAST_NAME,
            STAND_IN_ID, new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        AccessToken.setCurrentAccessToken(token);
        FacebookCallback<LoginResult> cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null)
            cb.onSuccess(new LoginResult(token, new LinkedHashSet<String>(permissions)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
