/*
 * Resolves a media path against the application's packaged assets. Both listing and opening go
 * through the AssetManager of the global application context, and the constructor marks the
 * adapter as an asset. Subclasses only decide how the frames are decoded.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.content.res.AssetManager;

import com.zaldefen.livewall.client.WallApplication;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetManagerAdapter extends MediaAdapter {

    public AssetManagerAdapter(String path) {
        super(path, true);
    }

    @Override
    public String[] listFiles() throws IOException {
        AssetManager assetManager = WallApplication.getAppContext().getAssets();
        // Asset paths are relative to the assets root, which is why getInstance sends paths
        // without a leading slash to this class.
        return assetManager.list(getPath());
    }

    @Override
    public InputStream open() throws IOException {
        AssetManager assetManager = WallApplication.getAppContext().getAssets();
        return assetManager.open(getPath());
    }

}
