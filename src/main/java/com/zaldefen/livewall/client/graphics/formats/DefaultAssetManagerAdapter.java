/*
 * Loads a single still image from application assets through DefaultImageSupport, giving one
 * bitmap and an empty delay list.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class DefaultAssetManagerAdapter extends AssetManagerAdapter {

    public DefaultAssetManagerAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        DefaultImageSupport.loadBitmaps(this);
    }

}
