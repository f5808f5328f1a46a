/*
 * Holds the app's single TempFileStore and single ImageStore. Both are built when the class loads,
 * because the static instance is created eagerly. An IOException from either store is rethrown as
 * a RuntimeException at that point. The temp store is built first, and building it empties its
 * directory.
 */
package com.zaldefen.livewall.client.storage;

import java.io.IOException;

public class StorageService {
    private static StorageService instance = new StorageService();
    private TempFileStore tempStore;
    private ImageStore imageStore;

    public StorageService() {
        try {
            tempStore = new TempFileStore();
        } catch (IOException err) {
            throw new RuntimeException("Failed to initialize TempFileStore: ", err);
        }

        try {
            imageStore = new ImageStore();
        } catch (IOException err) {
            throw new RuntimeException("Failed to initialize ImageStore: ", err);
        }
    }

    public synchronized static StorageService getInstance() {
        return instance;
    }

    public TempFileStore getTempStore() {
        return tempStore;
    }

    public ImageStore getImageStore() {
        return imageStore;
    }
}
