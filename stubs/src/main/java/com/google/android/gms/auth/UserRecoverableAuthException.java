/* Stand-in for Google Play Services, which can't be had here: only the members this app calls. */
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * The token needs the user's consent first: the intent shows the consent screen.
 */
public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
