/*
 * Loads an animated PNG frame folder from the application's packaged assets by handing frame
 * loading to AnimatedPngSupport.
 */
package com.zaldefen.livewall.client.graphics.formats;

public class AnimatedPngAssetManagerAdapter extends AssetManagerAdapter {

    public AnimatedPngAssetManagerAdapter(String path) {
        super(path);
    }

    @Override
    protected void loadBitmaps() {
        AnimatedPngSupport.loadBitmaps(this);
    }

}
