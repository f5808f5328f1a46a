package com.zaldefen.livewall.client.db;

import android.content.Context;

/**
 * Holds the process-wide Database. newInstance is called once from the Application; shutdown
 * closes it.
 */
public class DatabaseFactory {

    private static DatabaseImpl instance;

    public static synchronized Database newInstance(Context context) {
        if (instance != null) {
            instance.close();
        }
        instance = new DatabaseImpl(context);
        return instance;
    }

    public static synchronized Database getInstance() {
        return instance;
    }

    public static synchronized void shutdown() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
