/* Stand-in for Google Analytics v3, which can't be had here: records the events it is sent. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return new Logger() {
            public void setLogLevel(LogLevel logLevel) {
            }
        };
    }

    public void closeTracker(String trackerName) {
    }
}
