// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in account, as the sign-in screen returned it; any field may be null. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String familyName;
    private final String givenName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String idToken, String email, String familyName,
            String givenName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.familyName = familyName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
