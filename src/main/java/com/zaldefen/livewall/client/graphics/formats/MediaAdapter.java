/*
 * Base class for media sources. getInstance chooses a subclass from the path, and the first access
 * to a list makes that subclass's loadBitmaps fill the frame, delay and crop lists. A getter
 * starts loading only while its own list is still null, so loaders must install their lists
 * through the setters. listFiles and open give the loaders their storage access.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.graphics.Bitmap;

import com.zaldefen.livewall.client.graphics.CroppedImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

abstract public class MediaAdapter {

    private String path;

    private boolean isAsset;

    private List<Bitmap> bitmaps;

    private List<Integer> delays;

    private List<CroppedImageInfo> rects;

    public MediaAdapter(String path, boolean isAsset) {
        this.path = path;
        this.isAsset = isAsset;
    }

    public String getPath() {
        return path;
    }

    public boolean isAsset() {
        return isAsset;
    }

    public List<Bitmap> getBitmaps() {
        if (bitmaps == null) {
            loadBitmaps();
        }
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public List<Integer> getDelays() {
        if (delays == null) {
            loadBitmaps();
        }
        return delays;
    }

    public void setDelays(List<Integer> delays) {
        this.delays = delays;
    }

    /**
     * Only the animated PNG loader sets crop infos, so for GIF and still images this getter runs
     * loadBitmaps on every call and returns null.
     */
    public List<CroppedImageInfo> getCropRects() {
        if (rects == null) {
            loadBitmaps();
        }
        return rects;
    }

    public void setCropInfos(List<CroppedImageInfo> rects) {
        this.rects = rects;
    }

    /**
     * Implementations must install their lists through the setters; a getter returns null for any
     * list that is still unset after this call.
     */
    protected abstract void loadBitmaps();

    protected abstract String[] listFiles() throws IOException;

    /**
     * This method is package-private, so only classes in this package open streams through an
     * adapter.
     */
    abstract InputStream open() throws IOException;

    /**
     * A path that does not start with a slash counts as an asset. The extension then picks the
     * loader: for example, walls/a.gif gives GifAssetManagerAdapter, and /data/x.jpg gives
     * DefaultFileSystemAdapter.
     */
    public static MediaAdapter getInstance(String path) {
        boolean isAsset;
        if (!path.startsWith("/")) {
            isAsset = true;
        } else {
            isAsset = false;
        }
        // The extension check is case-sensitive, so a name ending in .GIF goes to the default
        // still-image loader.
        return path.endsWith(".apng")
                ? isAsset ? new AnimatedPngAssetManagerAdapter(path) : new AnimatedPngFileSystemAdapter(path)
                : path.endsWith(".gif")
                ? isAsset ? new GifAssetManagerAdapter(path) : new GifFileSystemAdapter(path)
                : isAsset ? new DefaultAssetManagerAdapter(path) : new DefaultFileSystemAdapter(path);
    }

}
