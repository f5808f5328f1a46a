/*
 * Adds a success or error outcome to progress reporting for a wall save.
 */
package com.zaldefen.livewall.client.dialogs;

public interface SaveWallCallback extends ProgressCallback {
    public void onSuccess();
    public void onError(Throwable e);
}
