/*
 * Drives Facebook logins through the app host's channel calls and checks the error each outcome
 * leaves on its operation. The login helper starts a login, answers the started activity, runs the
 * held background work and reads the error. Afterwards, logout must clear the current token and
 * record itself in the engine settings.
 */
package sdk.login.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import engine.EngineState;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Cancel, error and an empty Graph answer fail a Facebook login; logout. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * Holds queued tasks until runAll. Setup routes paused AsyncTasks here, so background login
     * work runs only at that step in login().
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setOffline(false);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Logs in over the channel, answers the login screen, runs the Graph query; the operation's error. */
    Object login(AppHost host, int resultCode, Intent result) {
        // ptr identifies the login operation that op-convert reads at the end.
        Object ptr = host.call("user-external-login", Map.of("source", "facebook")).map().get("ptr");
        // Idling lets the login start its activity before answerStarted can answer it. After
        // runAll, the second idle delivers what the background work posted before op-convert reads
        // the error.
        AppHost.idle();
        host.answerStarted(resultCode, result);
        background.runAll();
        AppHost.idle();
        return host.call("op-convert", Map.of("ptr", ptr)).map().get("error");
    }

    @Test
    public void failedLoginsReportTheirErrorAndLogoutSignsOut() {
        AppHost host = AppHost.start();
        host.initialize();

        assertEquals("ExternalUserLoginError.Canceled", login(host, Activity.RESULT_CANCELED, new Intent()));
        assertEquals("ExternalUserLoginError.Canceled", login(host, Activity.RESULT_CANCELED, null));
        assertEquals("ExternalUserLoginError.External(com.facebook.FacebookException: denied)",
                login(host, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied")));
        // Graph goes offline, so a token login with user id 1 ends in query user no data.
        GraphRequest.setOffline(true);
        assertEquals("ExternalUserLoginError.External(query user no data)", login(host, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_USER_ID, "1")));
        assertEquals("u-1001", Sdk.getInstance().requireUser().getUserId());

        // The token from that last login stays current even though its query failed, so logout has
        // one to clear.
        assertNotNull(AccessToken.getCurrentAccessToken());
        EngineState.get().externalUsers.get("facebook").logout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(true, EngineState.get().settings.get("logout.facebook"));
        // The finished activity is let go with its result callback.
        host.controller.destroy();
        assertTrue(Sdk.getInstance().activityResultCallbacks.isEmpty());
    }
}
