// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/** A successful login: the new access token and the permissions granted and declined in it. */
public final class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions,
            Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult(accessToken=" + accessToken
                + ", recentlyGrantedPermissions=" + recentlyGrantedPermissions
                + ", recentlyDeniedPermissions=" + recentlyDeniedPermissions + ")";
    }
}
