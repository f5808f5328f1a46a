/*
 * Loads one still image into a one-element bitmap list with an empty delay list, reading either
 * from assets or from the file system as the adapter says.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.graphics.Bitmap;
import android.util.Log;

import com.zaldefen.livewall.client.util.ImageUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DefaultImageSupport {

    public static void loadBitmaps(MediaAdapter adapter) {
        try {
            List<Bitmap> bitmaps = new LinkedList<Bitmap>();
            List<Integer> delays = new LinkedList<Integer>();
            adapter.setBitmaps(bitmaps);
            adapter.setDelays(delays);
            // The adapter's isAsset flag is passed on, so this one call serves both asset adapters
            // and file-system adapters.
            Bitmap bMap = ImageUtil.loadLargeImage(adapter.getPath(), adapter.isAsset());
            bitmaps.add(bMap);
        } catch (IOException e) {
            Log.e("LiveWall", "Failed to open an image: " + adapter.getPath(), e);
        }
    }

}
