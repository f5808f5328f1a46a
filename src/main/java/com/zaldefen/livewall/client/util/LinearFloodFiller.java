/*
 * Flood-fills a bitmap in place. It copies the pixels to an array, fills that array span by span,
 * and writes it back in one call. The start point seeds a queue. Each point taken from the queue
 * is widened left and right over matching, unfilled pixels; that span is painted, and every pixel
 * above and below it is queued. tolerance is 0 until setTolerance is called, which means an exact
 * match on every channel.
 */
package com.zaldefen.livewall.client.util;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Fills, in the bitmap itself, the area connected to a point whose pixels are within the
 * tolerance of the target colour in every channel. Works line by line.
 */
public class LinearFloodFiller {

    private final Bitmap bitmap;
    private final int targetColor;
    private final int newColor;
    private int tolerance;

    public LinearFloodFiller(Bitmap bitmap, int targetColor, int newColor) {
        this.bitmap = bitmap;
        this.targetColor = targetColor;
        this.newColor = newColor;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public void floodFill(int x, int y) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // A start point outside the bitmap leaves it untouched.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // done marks filled pixels, so none is refilled or widened over twice. This lets the fill
        // end even when newColor itself matches the target.
        boolean[] done = new boolean[width * height];
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        queue.add(new int[]{x, y});
        while (!queue.isEmpty()) {
            int[] point = queue.poll();
            int row = point[1] * width;
            // A point can be queued more than once or stop matching before it is taken; such
            // points are skipped here.
            if (done[row + point[0]] || !matches(pixels[row + point[0]])) {
                continue;
            }
            int left = point[0];
            while (left > 0 && !done[row + left - 1] && matches(pixels[row + left - 1])) {
                left--;
            }
            int right = point[0];
            while (right < width - 1 && !done[row + right + 1] && matches(pixels[row + right + 1])) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                pixels[row + i] = newColor;
                done[row + i] = true;
                if (point[1] > 0 && !done[row - width + i]) {
                    queue.add(new int[]{i, point[1] - 1});
                }
                if (point[1] < height - 1 && !done[row + width + i]) {
                    queue.add(new int[]{i, point[1] + 1});
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean matches(int color) {
        // All four 8-bit channels are compared, alpha included. For example, with tolerance 10 and
        // a target of 0xff8a7680, 0xff808080 matches (differences 0, 10, 10, 0) but 0xff8b8080
        // fails on red (difference 11).
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color >>> shift) & 0xff) - ((targetColor >>> shift) & 0xff)) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
