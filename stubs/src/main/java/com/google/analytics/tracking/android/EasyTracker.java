/* Stand-in for Google Analytics v3, which can't be had here: records the events it is sent. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every hit it is sent, events and screen views alike.
 */
public class EasyTracker {
    private static EasyTracker instance;
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public String getName() {
        return "EasyTracker";
    }

    public synchronized void send(Map<String, String> params) {
        sent.add(params);
    }

    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put("&cd", activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity) {
    }

    /**
     * The hits sent so far.
     */
    public synchronized List<Map<String, String>> getSent() {
        return new ArrayList<Map<String, String>>(sent);
    }
}
