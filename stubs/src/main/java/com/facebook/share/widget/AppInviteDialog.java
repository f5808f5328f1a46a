/* Stand-in for the Facebook SDK 4.x sign-in and social service, which can't be had here: only the members this app calls. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.AppInviteContent;

import org.json.JSONObject;

/**
 * Sends the invite at once: it becomes an app request in the Graph store, and its id is reported
 * to the callback under "request".
 */
public class AppInviteDialog {
    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        Bundle params = new Bundle();
        params.putString("data", "{}");
        params.putString("link", content.getApplinkUrl());
        JSONObject created = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", params, HttpMethod.POST)
            .executeAndWait().getJSONObject();
        Bundle data = new Bundle();
        if (created != null)
            data.putString("request", created.optString("id"));
        if (callback != null)
            callback.onSuccess(new Result(data));
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
