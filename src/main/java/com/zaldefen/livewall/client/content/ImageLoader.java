/*
 * Runnable that loads static images and then dynamic images, in that order, on whatever thread
 * runs it, with each found file reported as a Message to the given Handler. The loader classes
 * reach the context and handler through the package-private accessors.
 */
package com.zaldefen.livewall.client.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ImageLoader implements Runnable {
    private final Context context;
    private final Handler handler;

    public ImageLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    Context getContext() {
        return context;
    }

    void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        StaticImages.load(this);
        DynamicImages.load(this);
    }
}
