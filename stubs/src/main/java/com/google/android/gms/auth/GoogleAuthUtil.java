/* Stand-in for Google Play Services, which can't be had here: only the members this app calls. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * Google sign-in is not there: no token is ever given.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
        throw new IOException("Google sign-in is not available");
    }
}
