// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facebook login. {@link #logInWithReadPermissions} starts the login screen (action
 * {@link #ACTION_LOGIN}, the asked permissions in {@link #EXTRA_PERMISSIONS}) for a result with
 * request code {@link #REQUEST_CODE}; nothing in the app answers it. The screen's result reaches
 * the callback registered with {@link #registerCallback} through
 * {@link CallbackManager#onActivityResult}, and is read as follows:
 * <ul>
 * <li>an {@link #EXTRA_ERROR} message (any result code) -> onError(FacebookException(message));</li>
 * <li>{@code RESULT_CANCELED} -> onCancel();</li>
 * <li>{@code RESULT_OK} with {@link #EXTRA_ACCESS_TOKEN} and {@link #EXTRA_USER_ID} (optionally
 *     {@link #EXTRA_USER_NAME}, {@link #EXTRA_USER_EMAIL}, and {@link #EXTRA_GRANTED_PERMISSIONS},
 *     which defaults to the asked permissions) -> that token becomes the current access token,
 *     onSuccess(LoginResult);</li>
 * <li>anything else -> onError.</li>
 * </ul>
 */
public class LoginManager {
    /** Request code of the login screen (the SDK's login request code). */
    public static final int REQUEST_CODE = 64206;

    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Login intent: the asked read permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.extra.PERMISSIONS";

    /** Result intent: the access token (String). */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.extra.ACCESS_TOKEN";
    /** Result intent: the user's id (String). */
    public static final String EXTRA_USER_ID = "com.facebook.login.extra.USER_ID";
    /** Result intent: the user's name (String, optional). */
    public static final String EXTRA_USER_NAME = "com.facebook.login.extra.USER_NAME";
    /** Result intent: the user's e-mail address (String, optional). */
    public static final String EXTRA_USER_EMAIL = "com.facebook.login.extra.USER_EMAIL";
    /** Result intent: the granted permissions (String ArrayList, optional). */
    public static final String EXTRA_GRANTED_PERMISSIONS = "com.facebook.login.extra.GRANTED_PERMISSIONS";
    /** Result intent: an error message (String); its presence makes the login fail. */
    public static final String EXTRA_ERROR = "com.facebook.login.extra.ERROR";

    private static LoginManager instance;

    private Set<String> askedPermissions = Collections.emptySet();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Starts the login screen on the activity for a result with {@link #REQUEST_CODE}. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final ArrayList<String> asked = new ArrayList<>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        synchronized (this) {
            askedPermissions = new LinkedHashSet<>(asked);
        }
        final Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Clears the current access token. */
    public void logOut() {
        // Only the access token is cleared here, while the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Makes the callback the receiver of login results arriving through the callback manager. */
    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /** Removes the login callback from the callback manager (nothing to remove for null). */
    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager == null) {
            return;
        }
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    private boolean onActivityResult(int resultCode, Intent data,
            FacebookCallback<LoginResult> callback) {
        final String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return true;
        }
        final String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        final String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (token == null || userId == null) {
            callback.onError(new FacebookException("Login result has no access token"));
            return true;
        }
        final Set<String> asked;
        synchronized (this) {
            asked = askedPermissions;
        }
        final List<String> grantedExtra = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
        final Set<String> granted = new LinkedHashSet<>(grantedExtra != null ? grantedExtra : asked);
        final Set<String> denied = new LinkedHashSet<>(asked);
        denied.removeAll(granted);

        final Map<String, String> userFields = new HashMap<>();
        userFields.put("name", data.getStringExtra(EXTRA_USER_NAME));
        userFields.put("email", data.getStringExtra(EXTRA_USER_EMAIL));
        final AccessToken accessToken = new AccessToken(token, userId, granted, denied, userFields);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, Collections.unmodifiableSet(granted),
                Collections.unmodifiableSet(denied)));
        return true;
    }
}
