/*
 * Callback pair: onSuccess receives a result, onError a failure.
 */
package com.zaldefen.livewall.client.dialogs;

public interface Handler {
    void onSuccess(Object result);
    void onError(Throwable t);
}
