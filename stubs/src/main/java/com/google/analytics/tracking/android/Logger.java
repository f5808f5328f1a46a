/* Stand-in for Google Analytics v3, which can't be had here: records the events it is sent. */
package com.google.analytics.tracking.android;

public interface Logger {
    enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    void setLogLevel(LogLevel level);
}
