// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Client for the sign-in screen, built by {@link GoogleSignIn#getClient}. */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent that opens the sign-in screen: action {@link GoogleSignIn#ACTION_SIGN_IN}, with the
     * requested options as extras ({@link GoogleSignIn#EXTRA_SERVER_CLIENT_ID},
     * {@link GoogleSignIn#EXTRA_REQUEST_EMAIL}, {@link GoogleSignIn#EXTRA_REQUEST_PROFILE}). Start it
     * for a result; the screen's result intent goes to {@link GoogleSignIn#getSignedInAccountFromIntent}.
     */
    public Intent getSignInIntent() {
        final Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_PROFILE, options.requestProfile);
        return intent;
    }

    /**
     * Signs the account out: on the main looper the last signed-in account is forgotten and the
     * returned task completes (with a null result).
     */
    public Task<Void> signOut() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Only the in-memory last account is forgotten here; the real client also signs out
        // through Google Play services.
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignIn.clearLastSignedInAccount();
            source.setResult(null);
        });
        return source.getTask();
    }
}
