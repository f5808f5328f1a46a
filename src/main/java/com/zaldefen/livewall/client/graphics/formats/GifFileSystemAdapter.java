/*
 * Decodes a GIF from the file system into frames and per-frame delays through GifSupport.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class GifFileSystemAdapter extends FileSystemAdapter {

    public GifFileSystemAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        GifSupport.loadBitmaps(this);
    }

}
