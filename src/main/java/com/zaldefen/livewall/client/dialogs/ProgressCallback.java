/*
 * Reports progress to a display as a maximum and a current value.
 */
package com.zaldefen.livewall.client.dialogs;

public interface ProgressCallback {
    public void setProgressMax(int progressMax);
    public void setProgress(int progress);
}
