// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members this app calls.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for; the client puts it on the sign-in screen's intent. */
public class GoogleSignInOptions {
    /** The user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(true, true, false, null);

    final boolean requestId;
    final boolean requestProfile;
    final boolean requestEmail;
    final String serverClientId;

    GoogleSignInOptions(boolean requestId, boolean requestProfile, boolean requestEmail,
            String serverClientId) {
        this.requestId = requestId;
        this.requestProfile = requestProfile;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestProfile;
        private boolean requestEmail;
        private String serverClientId;

        /** Starts from the given options. */
        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestProfile = options.requestProfile;
            this.requestEmail = options.requestEmail;
            this.serverClientId = options.serverClientId;
        }

        /** Asks for an ID token issued to the given server client id. */
        public Builder requestIdToken(String serverClientId) {
            this.requestId = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            this.requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestProfile, requestEmail, serverClientId);
        }
    }
}
