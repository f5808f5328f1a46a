/*
 * Loads a single still image from the file system through DefaultImageSupport, giving one bitmap
 * and an empty delay list.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class DefaultFileSystemAdapter extends FileSystemAdapter {

    public DefaultFileSystemAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        DefaultImageSupport.loadBitmaps(this);
    }

}
