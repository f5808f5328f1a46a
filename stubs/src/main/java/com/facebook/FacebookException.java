/* Stand-in for the Facebook SDK 4.x sign-in and social service, which can't be had here: only the members this app calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
