/* Stand-in for the Facebook SDK 4.x sign-in and social service, which can't be had here: only the members this app calls. */
package com.facebook;

import android.content.Intent;

/**
 * Hands activity results on to the SDK's callbacks. The stand-in's dialogs report at once, so
 * there is never a result to hand on.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
