/*
 * Renders the current wallpaper to a bitmap and saves it as an image file. It then offers the
 * file's Uri, with a line of text pointing to the app's store page, to any app that accepts an
 * ACTION_SEND share.
 */
package com.zaldefen.livewall.client.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.util.ImageUtil;

import java.io.File;
import java.io.IOException;

public final class Sharing {

    private Sharing() {}

    protected static String getAppPlayLink() {
        return "Download Ludus Live Wallpaper: https://play.google.com/store/apps/details?id=com.zaldefen.livewall";
    }

    public static Uri shareSnapshot(Context context) throws IOException {

        final Bitmap bitmap = WallPainter.createWallpaperBitmap();
        final File file = ImageUtil.saveUploadImage(System.currentTimeMillis(), bitmap);

        // The bitmap is no longer needed once it is written to the file, so its pixel memory is
        // freed before the share screen opens.
        bitmap.recycle();
        WallApplication.gc();

        final Uri currentLivewall = Uri.fromFile(file);
        shareSnapshot(currentLivewall, context);

        return currentLivewall;
    }

    public static void shareSnapshot(Uri snapshot, Context context) {

        final Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, snapshot);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getAppPlayLink());
        sendIntent.setType("image/jpeg");

        // startActivity lets the system pick among the matching apps and throws
        // ActivityNotFoundException when none match.
        context.startActivity(sendIntent);
    }
}
