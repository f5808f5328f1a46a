/*
 * Gives access to the Database that an object reads and writes.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.client.db.Database;

/**
 * DatabaseAware
 */
public interface DatabaseAware {
    Database getDatabase();
}
