/*
 * A plain holder that takes an exact-size request in and gives the loaded width and height out.
 */
package com.zaldefen.livewall.client.util;

public class ImageLoadingContext {
    public boolean inExactSize;

    public int outWidth;
    public int outHeight;

    public ImageLoadingContext() {
    }

    public ImageLoadingContext(boolean exactSize) {
        inExactSize = exactSize;
    }

}
