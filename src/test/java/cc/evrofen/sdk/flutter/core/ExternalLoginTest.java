/*
 * Runs Google and Facebook login through the method channel. A login call answers "processing"
 * with a ptr, the test answers the sign-in activity the SDK started, and then it checks the
 * engine's user id and the op-convert state for that ptr. AsyncTasks are sent to a
 * PausedExecutorService, so the Facebook step runs them only when the test calls runAll. A second
 * test covers user-external-bind and a source the SDK does not know.
 */
package cc.evrofen.sdk.flutter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;


import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Google and Facebook login, from user-external-login to the user id the engine holds. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLoginTest {
    private final PausedExecutorService background = new PausedExecutorService();

    /**
     * Resets the static sign-in state shared between tests: the last Google account, the current
     * Facebook token and GraphRequest's offline flag.
     */
    @Before
    public void signedOut() {
        GoogleSignIn.clearLastSignedInAccount();
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setOffline(false);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void googleAndFacebookLoginSetTheEngineUser() {
        AppHost host = AppHost.start();
        host.initialize();

        // The reply map carries the state and a ptr, and the ptr is later passed to op-convert.
        AppHost.Reply google = host.call("user-external-login", Map.of("source", "google", "forceGaint", true));
        assertEquals("processing", google.map().get("state"));
        // The idle lets the SDK start the sign-in activity, which answerStarted then consumes.
        AppHost.idle();
        Intent signIn = host.answerStarted(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_STATUS_CODE, GoogleSignIn.STATUS_SUCCESS)
                .putExtra(GoogleSignIn.EXTRA_ID, "1234").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // The user id is expected to be a source prefix plus the id: "1234" becomes "g_1234" here
        // and "5678" becomes "f_5678" below.
        assertEquals("g_1234", Sdk.getInstance().requireUser().getUserId());
        assertEquals("success", host.call("op-convert", Map.of("ptr", google.map().get("ptr"))).map().get("state"));
        assertEquals("ExternalUserLoginStateUpdated", host.lastEvent("engine-event").get("name"));

        AppHost.Reply facebook = host.call("user-external-login", Map.of("source", "facebook", "forceGaint", false));
        AppHost.idle();
        Intent login = host.answerStarted(Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_USER_ID, "5678")
                .putExtra(LoginManager.EXTRA_USER_NAME, "Ann").putExtra(LoginManager.EXTRA_USER_EMAIL, "ann@example.com"));
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The Facebook result needs the held background tasks to run, and then an idle to deliver
        // what they posted to the main looper; the user id is checked only after both.
        background.runAll();
        AppHost.idle();
        assertEquals("f_5678", Sdk.getInstance().requireUser().getUserId());
        assertEquals("success", host.call("op-convert", Map.of("ptr", facebook.map().get("ptr"))).map().get("state"));
    }

    @Test
    public void bindStartsTheSourceAndAnUnknownSourceGivesNull() {
        AppHost host = AppHost.start();
        host.initialize();

        AppHost.Reply bind = host.call("user-external-bind", Map.of("source", "google"));
        assertEquals("processing", bind.map().get("state"));
        AppHost.idle();
        // Binding Google starts the same sign-in action that login does.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

        // For an unknown source, both methods are expected to answer success with a null value.
        // answered tells this apart from a call that got no answer at all.
        for (String method : new String[]{"user-external-login", "user-external-bind"}) {
            AppHost.Reply unknown = host.call(method, Map.of("source", "twitter"));
            assertTrue(unknown.answered);
            assertNull(unknown.value);
        }
    }
}
