/*
 * Passes list and getResource straight to a delegate and adds getBoundImage, which returns a
 * bitmap fitted to a width and height. The scaled result is saved as a PNG in the app's ImageStore
 * under a key built from the path and size, so later calls for the same path and size read that
 * file. getBoundImage loads through ImageUtil by path rather than through the delegate.
 */
package com.zaldefen.livewall.client.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.storage.ImageStore;
import com.zaldefen.livewall.client.util.ImageLoadingContext;
import com.zaldefen.livewall.client.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CachingContentProvider implements ContentProvider {
    private ContentProvider delegate;

    public CachingContentProvider(ContentProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] list(String path) throws IOException {
        return delegate.list(path);
    }

    @Override
    public InputStream getResource(String path) throws IOException {
        return delegate.getResource(path);
    }

    public Bitmap getBoundImage(String path, int width, int height) {
        try {
            ImageStore imgStore = WallApplication.getAppContext().getStorage().getImageStore();
            // The key includes width and height, so each size of the same path is stored
            // separately.
            String storeKey = ImageUtil.getFileStorageKey(path, new Object[][] {{"w", width}, {"h", height}});
            File storageFile = imgStore.getFileForId(storeKey);

            Bitmap img;
            // A hit reads the stored file; a miss loads with inExactSize set, then saves the
            // result so the next call hits.
            if (storageFile != null) {
                img = ImageUtil.loadImage(storageFile.getAbsolutePath());
            } else {
                ImageLoadingContext ctx = new ImageLoadingContext();
                ctx.inExactSize = true;
                img = ImageUtil.loadBoundImage(path, true, new Rect(0, 0, width, height), ctx);
                storageFile = imgStore.createFile(storeKey, ".png");
                ImageUtil.saveImage(img, storageFile);
            }
            return img;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Failed to load image: ", e);
        }
    }
}
