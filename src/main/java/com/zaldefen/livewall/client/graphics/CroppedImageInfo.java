/*
 * Holds a crop rectangle and the size of the image it was cut from, plus a scaled copy of both.
 * Call scale first, because the scaled getters and flipHorizontally read the scaled fields, which
 * stay zero until then.
 */
package com.zaldefen.livewall.client.graphics;

public class CroppedImageInfo {
    int x, y, w, h, origW, origH, sx, sy, sw, sh, sorigW, sorigH;

    public CroppedImageInfo(int x, int y, int w, int h, int origW, int origH) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.origW = origW;
        this.origH = origH;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }

    public int getOriginalWidth() {
        return origW;
    }

    public int getOriginalHeight() {
        return origH;
    }

    /**
     * Each value is multiplied by its axis ratio and truncated toward zero. For example, x = 15
     * with xratio 0.5 gives sx = 7.
     */
    public void scale(double xratio, double yratio) {
        sx = (int) (x * xratio);
        sw = (int) (w * xratio);
        sy = (int) (y * yratio);
        sh = (int) (h * yratio);
        sorigW = (int) (origW * xratio);
        sorigH = (int) (origH * yratio);
    }

    public int getScaledX() {
        return sx;
    }

    public int getScaledY() {
        return sy;
    }

    public int getScaledWidth() {
        return sw;
    }

    public int getScaledHeight() {
        return sh;
    }

    public void flipHorizontally() {
        // Mirrors the scaled crop within the scaled image width. For example, sorigW 100, sx 10
        // and sw 30 give sx = 100 - 10 - 30 = 60. Calling it twice restores the original sx.
        sx = sorigW - sx - sw;
    }

}
