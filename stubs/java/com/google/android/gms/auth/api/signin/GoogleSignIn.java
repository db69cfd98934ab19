// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Entry point of Google sign-in. The sign-in screen is whatever answers
 * {@link #ACTION_SIGN_IN} (nothing in the app does); its result intent carries the outcome as the
 * extras named below:
 * <ul>
 * <li>success: {@link #EXTRA_STATUS_CODE} = {@link #STATUS_SUCCESS} plus the account fields
 *     {@link #EXTRA_ID}, {@link #EXTRA_ID_TOKEN}, {@link #EXTRA_EMAIL}, {@link #EXTRA_FAMILY_NAME},
 *     {@link #EXTRA_GIVEN_NAME}, {@link #EXTRA_PHOTO_URL} (Strings, each optional);</li>
 * <li>failure: {@link #EXTRA_STATUS_CODE} = the failure's status code (for example
 *     {@link #STATUS_SIGN_IN_CANCELLED}), optionally {@link #EXTRA_STATUS_MESSAGE};</li>
 * <li>a null intent or one without a status code is a failure with {@link #STATUS_INTERNAL_ERROR}.</li>
 * </ul>
 */
public final class GoogleSignIn {
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Sign-in intent: the server client id an ID token is asked for (String, null when none). */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.extra.SERVER_CLIENT_ID";
    /** Sign-in intent: whether the e-mail address is asked for (boolean). */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.extra.REQUEST_EMAIL";
    /** Sign-in intent: whether the basic profile is asked for (boolean). */
    public static final String EXTRA_REQUEST_PROFILE = "com.google.android.gms.auth.extra.REQUEST_PROFILE";

    /** Result intent: the status code (int); {@link #STATUS_SUCCESS} means an account is returned. */
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.extra.STATUS_CODE";
    /** Result intent: a failure's status message (String, optional). */
    public static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.auth.extra.STATUS_MESSAGE";
    /** Result intent: the account id (String). */
    public static final String EXTRA_ID = "com.google.android.gms.auth.extra.ID";
    /** Result intent: the ID token (String). */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";
    /** Result intent: the e-mail address (String). */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    /** Result intent: the family name (String). */
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.extra.FAMILY_NAME";
    /** Result intent: the given name (String). */
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.extra.GIVEN_NAME";
    /** Result intent: the photo URL (String). */
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.extra.PHOTO_URL";

    /** Status code of a successful sign-in. */
    public static final int STATUS_SUCCESS = 0;
    /** Status code of a result that carries no outcome. */
    public static final int STATUS_INTERNAL_ERROR = 8;
    /** Status code the sign-in screen returns when the user backs out. */
    public static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The account of the last successful {@link #getSignedInAccountFromIntent}, until a sign-out
     * completes; null when none.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored, and the account lives only in this process's memory, whereas
        // Google Sign-In keeps the last account in the app's storage across restarts.
        return lastSignedInAccount;
    }

    /**
     * Parses the sign-in screen's result intent (see the class comment) into a completed task: the
     * account, or an {@link ApiException} with the status code. A success also becomes the last
     * signed-in account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            source.setException(new ApiException(STATUS_INTERNAL_ERROR, null));
            return source.getTask();
        }
        final int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, STATUS_INTERNAL_ERROR);
        if (statusCode != STATUS_SUCCESS) {
            source.setException(new ApiException(statusCode, data.getStringExtra(EXTRA_STATUS_MESSAGE)));
            return source.getTask();
        }
        final String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        final GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_FAMILY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME),
                photoUrl != null ? Uri.parse(photoUrl) : null);
        lastSignedInAccount = account;
        source.setResult(account);
        return source.getTask();
    }

    /** Forgets the last signed-in account (a sign-out; tests call it for a device never signed in). */
    public static void clearLastSignedInAccount() {
        lastSignedInAccount = null;
    }
}
