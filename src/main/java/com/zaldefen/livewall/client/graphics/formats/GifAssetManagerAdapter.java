/*
 * Decodes a GIF from application assets into frames and per-frame delays through GifSupport.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class GifAssetManagerAdapter extends AssetManagerAdapter {

    public GifAssetManagerAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        GifSupport.loadBitmaps(this);
    }

}
