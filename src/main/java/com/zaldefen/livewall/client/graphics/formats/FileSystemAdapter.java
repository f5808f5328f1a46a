/*
 * Resolves a media path on the device file system: listing returns the folder's entry names, and
 * open returns a file stream. The adapter is marked as not an asset.
 */
package com.zaldefen.livewall.client.graphics.formats;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileSystemAdapter extends MediaAdapter {

    public FileSystemAdapter(String path) {
        super(path, false);
    }

    @Override
    public String[] listFiles() {
        // File.list returns null when the path is not a readable folder.
        return new File(getPath()).list();
    }

    @Override
    public InputStream open() throws IOException {
        return new FileInputStream(getPath());
    }

}
