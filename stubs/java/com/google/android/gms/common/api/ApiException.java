// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): only the members this app calls.
package com.google.android.gms.common.api;

/** A failed Google API call, carrying the call's status code. */
public class ApiException extends Exception {
    private final int statusCode;

    /** The message reads "statusCode: statusMessage" (an empty status message when there is none). */
    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage != null ? statusMessage : ""));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
