/*
 * Wraps Google Analytics behind one instance that is created when the class loads. The constructor
 * gets the tracker and the analytics object from the application context and sets verbose logging.
 * Callers then send app start and stop events and pass each activity's start and stop to the
 * tracker. close() releases the tracker by its name.
 */
package com.zaldefen.livewall.client.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.zaldefen.livewall.client.WallApplication;

public class GAHelper {

    private EasyTracker et;

    private GoogleAnalytics ga;

    /**
     * Created eagerly, so the constructor reads the application context as soon as the class is
     * first used.
     */
    private static final GAHelper instance = new GAHelper();

    /**
     * @return singleton
     */
    public static GAHelper getInstance() {
        return instance;
    }

    private GAHelper() {
        et = EasyTracker.getInstance(WallApplication.getAppContext());
        ga = GoogleAnalytics.getInstance(WallApplication.getAppContext());
        ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }

    public void close() {
        // Closes the tracker registered under this tracker's name.
        ga.closeTracker(et.getName());
    }

    public void startLudus() {
        et.send(MapBuilder.createEvent("app", "start", null, null).build());
    }

    public void stopLudus() {
        et.send(MapBuilder.createEvent("app", "stop", null, null).build());
    }

    /**
     * @param activity
     */
    public void startActivity(Activity activity) {
        et.activityStart(activity);
    }

    /**
     * @param activity
     */
    public void stopActivity(Activity activity) {
        et.activityStop(activity);
    }
}
