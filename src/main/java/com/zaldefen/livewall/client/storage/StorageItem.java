/*
 * Describes content that can write itself to a file and belongs to a FileStore, and exposes
 * updaters for its path and id.
 */
package com.zaldefen.livewall.client.storage;

import com.zaldefen.livewall.client.graphics.ValueUpdater;

import java.io.File;
import java.io.IOException;

public interface StorageItem {
    ValueUpdater getPathUpdater();

    ValueUpdater getIdUpdater();

    String getIdKey();

    String getMimeType();

    boolean requiresStorage();

    FileStore getStore();

    void saveToFile(File destination) throws IOException;
}
