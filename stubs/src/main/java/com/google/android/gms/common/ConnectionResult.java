/* Stand-in for Google Play Services, which can't be had here: only the members this app calls. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * A failed connection. The stand-in offers no resolution.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
