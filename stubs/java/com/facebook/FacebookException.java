// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

/** A failure reported by the Facebook SDK. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
