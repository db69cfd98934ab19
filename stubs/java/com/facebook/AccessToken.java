// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A login's access token. The current token is set by a successful login and cleared by a
 * logout. Beside the token the stand-in keeps the user's fields that the login screen returned;
 * the Graph stand-in answers "/me" from them.
 */
public final class AccessToken {
    /**
     * The token is kept only in memory here, while the SDK also stores the current token so that
     * it survives an app restart.
     */
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Map<String, String> userFields;

    /**
     * @param userFields the user's Graph fields other than "id" (for example "name", "email");
     *                   null values are left out
     */
    public AccessToken(String token, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, Map<String, String> userFields) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(declinedPermissions));
        final Map<String, String> fields = new HashMap<>();
        if (userFields != null) {
            for (Map.Entry<String, String> e : userFields.entrySet()) {
                if (e.getValue() != null) {
                    fields.put(e.getKey(), e.getValue());
                }
            }
        }
        fields.put("id", userId);
        this.userFields = Collections.unmodifiableMap(fields);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    /** The user's Graph field of that name (including "id"), or null. */
    String getUserField(String name) {
        return userFields.get(name);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
