/*
 * A FileStore rooted at "temp" that deletes everything in its directory when constructed. It then
 * hands out uniquely named scratch files, for example for a StorageItem to write itself into.
 */
package com.zaldefen.livewall.client.storage;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TempFileStore extends FileStore {
    public TempFileStore() throws IOException {
        super("temp");
        init();
        clean();
    }

    /**
     * Runs once from the constructor, after init has set the root. A file that cannot be deleted
     * is logged and skipped, not treated as fatal.
     */
    protected void clean() {
        File[] files = getRoot().listFiles();
        for (File f : files) {
            if (!f.delete()) {
                Log.w("LiveWall", "TempFileStore :: Failed to delete file: " + f);
            }
        }
    }

    /**
     * Takes the extension without a dot and adds one. File.createTempFile makes the name unique as
     * "temp", then random digits, then the suffix, and this shape is what FileStore.move later
     * renames.
     */
    public File createFile(String extension) throws IOException {
        String suffix = "." + extension;
        File temp = File.createTempFile(getRootName(), suffix, getRoot());
        return temp;
    }

    public File storeFile(String key, InputStream inStream) throws IOException {
        return super.storeFile(key, ".tmp", inStream);
    }

    /**
     * Always writes into a fresh ".tmp" file and leaves that file for the caller to move or
     * delete.
     */
    public File save(StorageItem storeItem) throws IOException {
        File temp = createFile("tmp");
        storeItem.saveToFile(temp);
        return temp;
    }
}
