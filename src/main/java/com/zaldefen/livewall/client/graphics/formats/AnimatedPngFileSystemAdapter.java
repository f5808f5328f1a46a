/*
 * Loads an animated PNG frame folder from an absolute file-system path by handing frame loading to
 * AnimatedPngSupport.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class AnimatedPngFileSystemAdapter extends FileSystemAdapter {

    public AnimatedPngFileSystemAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        AnimatedPngSupport.loadBitmaps(this);
    }

}
