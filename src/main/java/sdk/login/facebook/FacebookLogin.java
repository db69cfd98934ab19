/*
 * Connects Facebook login to the Sdk's external-user mechanism, reporting every outcome through
 * the ExternalUser handle. The constructor registers "facebook" login and logout lambdas with the
 * sdk and adds itself as a plugin. login starts a read-permission login and registers a one-shot
 * callback whose outcome goes to onLoginCancel, onLoginError or onLoginResult. On success,
 * onLoginResult queries the Graph "/me" profile and reports an "f_"-prefixed id. destory nulls the
 * three mutable fields, and every report checks user for null, so results arriving after destory
 * are dropped.
 */
package sdk.login.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.SdkComponent;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.Sdk;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FacebookLogin implements SdkComponent {
    public final Sdk sdk;
    public final boolean debug;

    /**
     * Created in the constructor and nulled by destory; it receives activity results through
     * activityResultHandler and dispatches them to the FacebookCallback registered in login.
     */
    public CallbackManager callbackManager;
    /**
     * The profile query still in flight, kept so a later onLoginResult or destory can cancel it.
     */
    public GraphRequestAsyncTask request;
    /**
     * Handle returned by registerExternalUser; all login and logout outcomes are reported through
     * it, and null after destory means later results are ignored.
     */
    public ExternalUser user;

    /**
     * Handed to the sdk as an activity-result callback; it forwards each result with its request
     * code unchecked, and does nothing once destory has nulled callbackManager.
     */
    public final Function3<Integer, Integer, Intent, Unit> activityResultHandler = (requestCode, resultCode, data) -> {
        // A result with no Intent (the user backed out) reaches the CallbackManager too, so it is
        // reported as a cancel.
        final CallbackManager callbackManager = FacebookLogin.this.callbackManager;
        // A local copy is used because destory can null the field between the check and the call.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return Unit.INSTANCE;
    };

    public FacebookLogin(final Context context, final Sdk mSdk, final boolean debug) {
        this.sdk = mSdk;
        this.debug = debug;
        // Created before registration, so a login triggered through the sdk always finds a manager
        // to register on.
        this.callbackManager = CallbackManager.Factory.create();

        // Registered under "facebook"; the sdk invokes these lambdas to run login and logout on
        // this instance.
        this.user = mSdk.registerExternalUser("facebook",
                ctx -> {
                    FacebookLogin.this.login(ctx);
                    return Unit.INSTANCE;
                }, () -> {
                    FacebookLogin.this.logout();
                    return Unit.INSTANCE;
                });
        mSdk.addPlugin(this);
    }

    @Override
    public String getTag() {
        return "FacebookLogin";
    }

    @Override
    public void destory() {
        // Unregistering first stops LoginManager from delivering to this manager, then the pending
        // profile query is cancelled and the user handle released.
        final CallbackManager callbackManager = this.callbackManager;
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
        this.callbackManager = null;

        final GraphRequestAsyncTask request = this.request;
        if (request != null) {
            request.cancel(true);
        }
        this.request = null;

        final ExternalUser user = this.user;
        if (user != null) {
            user.release();
        }
        this.user = null;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    public final void login(final ExternalLoginCtx ctx) {
        final LoginManager loginManager = LoginManager.getInstance();
        // Drops a callback left by an earlier login that never completed, before the new one is
        // registered below.
        loginManager.unregisterCallback(this.callbackManager);
        if (this.debug) {
            Log.i("FacebookLogin", "login");
        }
        // The handler is added to this activity only once, even across repeated logins.
        if (!this.sdk.hasActivityResultCallback(ctx.getActivity(), this.activityResultHandler)) {
            this.sdk.addActivityResultCallback(ctx.getActivity(), this.activityResultHandler);
        }
        loginManager.logInWithReadPermissions(ctx.getActivity(), kotlin.collections.CollectionsKt.listOf(new String[]{"email", "user_posts"}));
        // Each branch unregisters before reporting, so the callback handles exactly one outcome.
        loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        if (FacebookLogin.this.isDebug()) {
                            Log.d("FacebookLogin", "Login: onCancel");
                        }
                        loginManager.unregisterCallback(FacebookLogin.this.callbackManager);
                        FacebookLogin.this.onLoginCancel(ctx);
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        if (FacebookLogin.this.isDebug()) {
                            Log.d("FacebookLogin", "Login: onError " + error);
                        }
                        loginManager.unregisterCallback(FacebookLogin.this.callbackManager);
                        FacebookLogin.this.onLoginError(ctx, error);
                    }

                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        if (FacebookLogin.this.isDebug()) {
                            Log.d("FacebookLogin", "Login: onSuccess: " + loginResult);
                        }
                        loginManager.unregisterCallback(FacebookLogin.this.callbackManager);
                        FacebookLogin.this.onLoginResult(ctx, loginResult);
                    }
                });
    }

    public final void logout() {
        if (this.debug) {
            Log.d("FacebookLogin", "logout");
        }
        LoginManager.getInstance().logOut();
        final ExternalUser user = this.user;
        if (user != null) {
            user.onLogoutComplete();
        }
    }

    /**
     * ctx is not used; a cancel is reported as Canceled with no message.
     */
    public final void onLoginCancel(final ExternalLoginCtx ctx) {
        if (this.debug) {
            Log.d("FacebookLogin", "onLoginCancel: ");
        }
        final ExternalUser user = this.user;
        if (user != null) {
            user.onLoginError(new Error(Error.ExternalUserLoginError.Canceled,
                    null));
        }
    }

    /**
     * The failure becomes an External error carrying the exception's string form.
     */
    public final void onLoginError(final ExternalLoginCtx ctx, final FacebookException error) {
        if (this.debug) {
            Log.d("FacebookLogin", "onLoginError: " + error);
        }
        final ExternalUser user = this.user;
        if (user != null) {
            user.onLoginError(new Error(Error.ExternalUserLoginError.External,
                    String.valueOf(error)));
        }
    }

    /**
     * loginResult is only logged; the profile query below uses AccessToken.getCurrentAccessToken()
     * instead.
     */
    public final void onLoginResult(final ExternalLoginCtx ctx, final LoginResult loginResult) {
        if (this.debug) {
            Log.d("FacebookLogin", "onLoginResult: " + loginResult);
        }
        final Bundle bundle = new Bundle();
        // Restricts the "/me" response to these three fields.
        bundle.putString("fields", "name,id,email");

        final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me",
                bundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public final void onCompleted(final GraphResponse response) {
                // Null when the response carries no JSON body, which is reported as "query user no
                // data".
                final JSONObject profile = response.getJSONObject();
                if (profile == null) {
                    final ExternalUser user = FacebookLogin.this.user;
                    if (user != null) {
                        user.onLoginError(new Error(Error.ExternalUserLoginError.External,
                                "query user no data"));
                    }
                } else {
                    // optString returns "" for a missing field, so an absent email becomes an
                    // empty string; id "123" is reported as "f_123".
                    final String id = profile.optString("id");
                    final Map userProps = new LinkedHashMap();
                    final String email = profile.optString("email");
                    userProps.put("email", email);
                    final String name = profile.optString("name");
                    userProps.put("name", name);
                    final ExternalUser user = FacebookLogin.this.user;
                    if (user != null) {
                        // No token is passed on for Facebook, only the prefixed id and the email
                        // and name properties.
                        user.onLoginSuccess("f_" + id, null, userProps);
                    }
                }
            }
        });

        // Cancels an earlier profile query still running before the new one is started and stored.
        final GraphRequestAsyncTask lastRequest = this.request;
        if (lastRequest != null) {
            lastRequest.cancel(true);
        }
        this.request = graphRequest.executeAsync();
    }

}
