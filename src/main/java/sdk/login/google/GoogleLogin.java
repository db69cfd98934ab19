/*
 * Connects Google Sign-In to the Sdk's external-user mechanism. The constructor decides support
 * from whether the Play Store or Chrome package is installed and registers "google" login and
 * logout lambdas. login reports NotSupport when unsupported; otherwise it signs out any cached
 * account first and starts the sign-in intent once that sign-out task completes. The activity
 * callback obtained from the sdk passes the result to onActivityResult, which reports a
 * "g_"-prefixed id, the id token and profile properties. logoutTask, requestCode and
 * pendingLoginCtx are shared state that let overlapping login and logout calls chain onto one
 * sign-out and one pending sign-in.
 */
package sdk.login.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.SdkComponent;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.Sdk;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleLogin implements SdkComponent {
    public final Context context;

    public final Sdk sdk;
    public final boolean debug;
    public final String clientId;
    // login is only supported when the Play Store or Chrome is installed
    public final boolean playStoreAvailable;

    /**
     * Written only by clientLazy's initializer; requireClient is the way the class obtains the
     * client.
     */
    public GoogleSignInClient googleClient;
    /**
     * Non-null while a signOut is running; login and logout attach listeners to it instead of
     * starting a second sign-out.
     */
    public Task<Void> logoutTask;
    /**
     * Code from sdk.addActivityCallback for the sign-in in progress; the callback clears it when
     * the result arrives, and login removes the previous one before registering anew.
     */
    public Integer requestCode;
    /**
     * Set once the sign-in activity is started; onActivityResult handles a result only while it is
     * set and clears it first, so a second result is ignored.
     */
    public ExternalLoginCtx pendingLoginCtx;

    public ExternalUser user;

    /**
     * The initializer runs on the first requireClient call; it builds options on DEFAULT_SIGN_IN
     * requesting an id token for clientId, the email and the profile.
     */
    public final Lazy clientLazy = LazyKt.lazy(() -> {
        if (GoogleLogin.this.googleClient == null) {
            final GoogleSignInOptions.Builder builder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

            builder.requestIdToken(GoogleLogin.this.getClientId());
            builder.requestEmail();
            builder.requestProfile();
            final GoogleSignInOptions options = builder.build();
            GoogleLogin.this.googleClient =
                    GoogleSignIn.getClient(GoogleLogin.this.getContext(), options);
        }

        return GoogleLogin.this.googleClient;
    });


    public GoogleLogin(final Context context, final Sdk sdk, final boolean debug, final String clientId) {
        this.context = context;
        this.sdk = sdk;
        this.debug = debug;
        this.clientId = clientId;

        // Either package counts as support; when neither is installed every login call ends in
        // NotSupport.
        this.playStoreAvailable = sdk.isPackageInstalled("com.android.vending") ||
                sdk.isPackageInstalled("com.android.chrome");
        // Registered under "google"; unlike the Facebook component, this one is not added as a
        // plugin here.
        this.user = sdk.registerExternalUser("google",
                ctx -> {
                    GoogleLogin.this.login(ctx);
                    return Unit.INSTANCE;
                }, () -> {
                    GoogleLogin.this.logout();
                    return Unit.INSTANCE;
                });
    }

    @Override
    public String getTag() {
        return "GoogleLogin";
    }

    @Override
    public void destory() {
        // Removing the activity callback and clearing pendingLoginCtx means a sign-in result
        // arriving later is not processed; a running sign-out is left to finish.
        this.googleClient = null;
        this.pendingLoginCtx = null;
        if (this.requestCode != null) {
            this.sdk.removeActivityCallback(this.requestCode);
        }
        this.requestCode = null;
        final ExternalUser user = this.user;
        if (user != null) {
            user.release();
        }
        this.user = null;
    }

    public final GoogleSignInClient requireClient() {
        return (GoogleSignInClient) this.clientLazy.getValue();
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final Context getContext() {
        return this.context;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    public final ExternalUser getUser() {
        return this.user;
    }

    public final Integer getRequestCode() {
        return this.requestCode;
    }

    public final Sdk getSdk() {
        return this.sdk;
    }

    public final void login(final ExternalLoginCtx ctx) {
        if (!this.playStoreAvailable) {
            final ExternalUser user = this.user;
            if (user != null) {
                user.onLoginError(new Error(Error.ExternalUserLoginError.NotSupport,
                        null));
            }
            return;
        }
        // An automatic sign-out starts only when none is running and a signed-in account is
        // cached; the task stored here is then handled by the waiting branch below.
        if (this.logoutTask == null &&
                GoogleSignIn.getLastSignedInAccount(this.context) != null) {
            if (this.debug) {
                Log.i("GoogleLogin", "login: is already login, begin logout");
            }
            this.logoutTask = this.requireClient().signOut();
            this.logoutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(final Task<Void> it) {
                    // The field is cleared on the main thread through the sdk rather than in the
                    // task listener directly.
                    GoogleLogin.this.sdk.runOnMainThread(() -> {
                        if (GoogleLogin.this.isDebug()) {
                            Log.i("GoogleLogin", "login: auto logout for login completed");
                        }
                        GoogleLogin.this.logoutTask = null;
                        return Unit.INSTANCE;
                    });
                }
            });
        }

        // logoutTask may come from the automatic sign-out above or from an earlier logout call;
        // either way sign-in starts only after it completes.
        if (this.logoutTask != null) {
            if (this.debug) {
                Log.i("GoogleLogin", "login: wait logout cancel");
            }
            this.logoutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(final Task<Void> it) {
                            // Destroyed meanwhile (destory nulls user): no sign-in is started.
                            if (GoogleLogin.this.user == null) {
                                return;
                            }
                            if (GoogleLogin.this.isDebug()) {
                                Log.i("GoogleLogin", "login: logout completed, do login");
                            }
                            // Only one activity callback is kept live; a stale one from an
                            // unanswered sign-in is removed first.
                            final Integer previousCode = GoogleLogin.this.requestCode;
                            if (previousCode != null) {
                                GoogleLogin.this.sdk.removeActivityCallback(previousCode);
                            }
                            // The callback clears requestCode before handing off, so destory and
                            // the next login do not remove a code already consumed.
                            GoogleLogin.this.requestCode = GoogleLogin.this.sdk.addActivityCallback(ctx.getActivity(), (resultCode, intent) -> {
                                        GoogleLogin.this.requestCode = null;
                                        GoogleLogin.this.onActivityResult(resultCode, intent);
                                        return Unit.INSTANCE;
                                    });
                            ctx.getActivity().startActivityForResult(GoogleLogin.this.requireClient().getSignInIntent(),
                                    GoogleLogin.this.requestCode);
                            // Set after startActivityForResult; the result comes back later
                            // through the activity callback.
                            GoogleLogin.this.pendingLoginCtx = ctx;
                        }
                    });
        } else {
            if (this.debug) {
                Log.i("GoogleLogin", "login: do login");
            }

            // Same flow as the waiting branch, run at once when no sign-out is pending.
            final Integer previousCode = this.requestCode;
            if (previousCode != null) {
                this.sdk.removeActivityCallback(previousCode);
            }

            this.requestCode = this.sdk.addActivityCallback(ctx.getActivity(), (resultCode, intent) -> {
                        GoogleLogin.this.requestCode = null;
                        GoogleLogin.this.onActivityResult(resultCode, intent);
                        return Unit.INSTANCE;
                    });

            ctx.getActivity().startActivityForResult(this.requireClient().getSignInIntent(),
                    this.requestCode);
            this.pendingLoginCtx = ctx;
        }
    }

    /**
     * Example: login's automatic sign-out is running when logout is called, so no second signOut
     * starts; the user gets onLogoutComplete once that task finishes.
     */
    public final void logout() {
        final Task<Void> logoutTask = this.logoutTask;
        if (logoutTask != null) {
            if (this.debug) {
                Log.i("GoogleLogin", "logout: already in-process");
            }
            // Only reports completion; the listener that started this task is the one that clears
            // logoutTask.
            this.logoutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(final Task<Void> it) {
                            GoogleLogin.this.sdk.runOnMainThread(() -> {
                                        if (GoogleLogin.this.isDebug()) {
                                            Log.i("GoogleLogin", "logout: complete");
                                        }

                                        final ExternalUser user = GoogleLogin.this.getUser();
                                        if (user != null) {
                                            user.onLogoutComplete();
                                        }
                                        return Unit.INSTANCE;
                                    });
                        }
                    });
        } else {
            if (this.debug) {
                Log.i("GoogleLogin", "logout: start logout");
            }
            // Fresh sign-out: the listener clears logoutTask on the main thread before reporting
            // completion, so a later login sees no pending task.
            this.logoutTask = this.requireClient().signOut();
            this.logoutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(final Task<Void> it) {
                            GoogleLogin.this.sdk.runOnMainThread(() -> {
                                        if (GoogleLogin.this.isDebug()) {
                                            Log.i("GoogleLogin", "logout: complete");
                                        }

                                        GoogleLogin.this.logoutTask = null;
                                        final ExternalUser user = GoogleLogin.this.user;
                                        if (user != null) {
                                            user.onLogoutComplete();
                                        }
                                        return Unit.INSTANCE;
                                    });
                        }
                    });
        }
    }

    /**
     * Runs from the activity callback registered in login, after requestCode has been cleared.
     */
    public final void onActivityResult(final int resultCode, final Intent intent
    ) {
        if (this.pendingLoginCtx == null) {
            Log.i("GoogleLogin", "onActivityResult: no processing login activity");
            return;
        }
        this.pendingLoginCtx = null;

        if (this.debug) {
            Log.i("GoogleLogin", "onActivityResult: loginResult: " + intent);
        }

        try {
            // getResult throws ApiException for a failed or cancelled sign-in, which the catch
            // block below turns into an error.
            final GoogleSignInAccount account =
                    GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
            if (account == null) {
                final ExternalUser user = this.user;
                if (user != null) {
                    user.onLoginError(new Error(Error.ExternalUserLoginError.External,
                            "NoAccount"));
                }
                return;
            }
            Log.i("GoogleLogin", "xxxxxx: loginResult: id " + account.getId());

            // Checks run in order account, id, id token; the first missing one ends the login with
            // "NoAccount", "NoId" or "NoIdToken".
            final String id = account.getId();
            if (id == null) {
                final ExternalUser user = this.user;
                if (user != null) {
                    user.onLoginError(new Error(Error.ExternalUserLoginError.External, "NoId"));
                }
                return;
            }
            final String idToken = account.getIdToken();
            if (idToken == null) {
                final ExternalUser user = this.user;
                if (user != null) {
                    user.onLoginError(new Error(Error.ExternalUserLoginError.External, "NoIdToken"));
                }
                return;
            }
            // Only non-null fields are added, under the keys "mail", "family-name", "given-name"
            // and "photo-url"; the photo Uri is stored in its string form.
            final Map userProps = new LinkedHashMap();
            final String mail = account.getEmail();
            if (mail != null) {
                userProps.put("mail", mail);
            }
            final String familyName = account.getFamilyName();
            if (familyName != null) {
                userProps.put("family-name", familyName);
            }
            final String givenName = account.getGivenName();
            if (givenName != null) {
                userProps.put("given-name", givenName);
            }
            final Uri photoUrl = account.getPhotoUrl();
            if (photoUrl != null) {
                userProps.put("photo-url", String.valueOf(photoUrl));
            }

            final ExternalUser user = this.user;
            if (user != null) {
                // Account id "42" is reported as "g_42", together with the id token.
                user.onLoginSuccess("g_" + id, idToken, userProps);
            }
        } catch (final ApiException e) {
            Log.i("GoogleLogin", "loginResult: " + e);

            // errMessage has the form "{code=<status>, message=<text>}", with both values turned
            // into strings.
            final Map map = MapsKt.mapOf(TuplesKt.to("code",
                    String.valueOf(e.getStatusCode())), TuplesKt.to("message", String.valueOf(e.getMessage())));
            final String errMessage = map.toString();

            final Error error;
            // status codes 16 and 12501 are reported as a cancelled login
            if (e.getStatusCode() != 16 && e.getStatusCode() != 12501) {
                // Every status code other than the two below is reported as External; both kinds
                // carry errMessage.
                error = new Error(Error.ExternalUserLoginError.External, errMessage);
            } else {
                error = new Error(Error.ExternalUserLoginError.Canceled, errMessage);
            }
            final ExternalUser user = this.user;
            if (user != null) {
                user.onLoginError(error);
            }
        }
    }

    /**
     * Plain assignment; unlike login, it does not remove a previously registered activity
     * callback.
     */
    public final void setRequestCode(final Integer requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Plain assignment; a non-null value makes the next activity result be processed.
     */
    public final void setPendingLoginCtx(final ExternalLoginCtx pendingLoginCtx) {
        this.pendingLoginCtx = pendingLoginCtx;
    }

    /**
     * Plain assignment; login and logout read this field to decide whether to wait on a running
     * sign-out.
     */
    public final void setLogoutTask(final Task<Void> logoutTask) {
        this.logoutTask = logoutTask;
    }

}
