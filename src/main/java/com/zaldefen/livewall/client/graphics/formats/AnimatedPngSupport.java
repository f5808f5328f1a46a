/*
 * Reads a folder of PNG frames and an optional animation.conf into the adapter's bitmap, delay and
 * crop lists. The empty lists are attached to the adapter first and then filled in place, so if
 * loading stops part-way the adapter keeps what was read and its lazy getters do not start loading
 * again. Frame files are visited in name order, and only every N-th one is decoded, with N taken
 * from MemoryInspector. The conf lines are then counted with the same modulo rule, so the delays
 * and crop rects line up with the frames that were kept.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.graphics.Bitmap;
import android.util.Log;

import com.zaldefen.livewall.client.graphics.CroppedImageInfo;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.client.util.MemoryInspector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AnimatedPngSupport {

    public static void loadBitmaps(MediaAdapter adapter) {
        try {
            List<Bitmap> bitmaps = new LinkedList<Bitmap>();
            List<Integer> delays = new LinkedList<Integer>();
            List<CroppedImageInfo> rects = new LinkedList<CroppedImageInfo>();
            // The lists are set before any reading, so the MediaAdapter getters see non-null lists
            // and do not call loadBitmaps again, even if loading throws.
            adapter.setBitmaps(bitmaps);
            adapter.setDelays(delays);
            adapter.setCropInfos(rects);

            boolean hasAnimationConf = false;
            String[] files = adapter.listFiles();
            Set<String> sortedFiles = new TreeSet<String>();
            // TreeSet orders the names by natural String order and drops duplicates, so
            // frame10.png comes before frame2.png unless the names are zero-padded.
            sortedFiles.addAll(Arrays.asList(files));
            int frameEliminationFactor = MemoryInspector.getFrameEliminationFactor();
            int frameCounter = 0;
            for (String file : sortedFiles) {
                if ("animation.conf".equals(file)) {
                    hasAnimationConf = true;
                } else if (file.endsWith(".png")) {
                    // With a factor of 3, the 1st, 4th and 7th png files are decoded; the counter
                    // still counts the skipped frames.
                    if (frameCounter % frameEliminationFactor == 0) {
                        String fileName = adapter.getPath() + "/" + file;
                        try {
                            // A frame that fails to decode is logged and left out, while its conf
                            // line still adds a delay.
                            Bitmap bMap = ImageUtil.loadLargeImage(fileName, true);
                            bitmaps.add(bMap);
                        } catch (IOException e) {
                            Log.e("LiveWall", "Failed to open an image: " + fileName, e);
                        }
                    }
                    frameCounter++;
                }
            }

            // The counter is reset so that conf lines are counted from zero with the same modulo
            // pattern as the png files.
            frameCounter = 0;
            // each line: <duration>[,<six crop values>]; delays of skipped frames add up to the next kept frame
            if (hasAnimationConf) {
                String animationConf = adapter.getPath() + "/animation.conf";
                // The conf path has no .apng or .gif ending, so getInstance returns a default
                // adapter, and only its open() is used here.
                MediaAdapter confLoader = MediaAdapter.getInstance(animationConf);
                InputStream inputStream = confLoader.open();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    int delay = 0;
                    while ((line = reader.readLine()) != null) {
                        String[] vals = line.split(",");
                        // A blank line or a non-numeric value ends the load, as a read failure
                        // does. With N=2 and durations 100, 50, 80, the kept delays are 100 and
                        // 130.
                        delay += Integer.valueOf(vals[0]);
                        if (frameCounter % frameEliminationFactor == 0) {
                            delays.add(delay);
                            delay = 0;
                            // Seven fields give a crop rect for the kept frame. A line with only a
                            // duration adds no rect, and a line with more than seven fields is
                            // skipped without a log entry.
                            if (vals.length == 7) {
                                rects.add(new CroppedImageInfo(Integer.parseInt(vals[1]), Integer.parseInt(vals[2]),
                                        Integer.parseInt(vals[3]), Integer.parseInt(vals[4]), Integer.parseInt(vals[5]),
                                        Integer.parseInt(vals[6])));
                            } else if (vals.length > 1 && vals.length < 7) {
                                Log.e("Livewall", "Invalid line in animation.conf: " + line);
                            }
                        }
                        frameCounter++;
                    }
                } finally {
                    // Closing the BufferedReader also closes the stream returned by open().
                    reader.close();
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e("LiveWall", "Failed to open an image: " + adapter.getPath(), e);
        }
    }

}
