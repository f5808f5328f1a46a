/*
 * Decodes a GIF stream with GifDecoder into the adapter's bitmap and delay lists, and keeps only
 * every N-th frame, with N taken from MemoryInspector. The lists are attached before decoding, so
 * a failed read leaves them empty rather than null and does not cause loading to start again. Each
 * kept frame is stored together with its own decoder delay.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.graphics.Bitmap;
import android.util.Log;

import com.zaldefen.livewall.client.util.MemoryInspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class GifSupport {

    public static void loadBitmaps(MediaAdapter adapter) {
        try {
            List<Bitmap> bitmaps = new LinkedList<Bitmap>();
            List<Integer> delays = new LinkedList<Integer>();
            adapter.setBitmaps(bitmaps);
            adapter.setDelays(delays);
            InputStream stream = adapter.open();
            int frameEliminationFactor = MemoryInspector.getFrameEliminationFactor();
            int frameCounter = 0;
            //decode gif into Bitmap array
            GifDecoder gifDecoder = new GifDecoder();
            gifDecoder.read(stream);
            for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                // Here frameCounter always equals i, so with a factor of 2 the frames 0, 2 and 4
                // are kept.
                if (frameCounter % frameEliminationFactor == 0) {
                    //FIXME shouldn't we take delays into account on elimination?
                    delays.add(gifDecoder.getDelay(i));
                    Bitmap singleFrame = gifDecoder.getFrame(i);
                    Bitmap bMap = Bitmap.createScaledBitmap(singleFrame, singleFrame.getWidth(),
                            singleFrame.getHeight(), false);
                    bitmaps.add(bMap);
                }
                frameCounter++;
            }
        } catch (IOException e) {
            Log.e("LiveWall", "Failed to open an image: " + adapter.getPath(), e);
        }
    }

}
