/*
 * Drives Google logins through the app host's channel calls and checks the error each sign-in
 * result leaves on its operation. Unlike the Facebook test, login reads the error right after
 * answering, with no idle or background step in between. Further cases check that login reports
 * NotSupport and starts nothing on a host built with null after prepareDevice. They also check
 * that both a new login and a logout sign the account out.
 */
package sdk.login.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import engine.EngineState;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the sign-in screen's result makes of a Google login, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    @Before
    public void signedOut() {
        GoogleSignIn.clearLastSignedInAccount();
    }

    /** Logs in over the channel, answers the sign-in screen and returns the operation's error. */
    static Object login(AppHost host, Intent result) {
        Object ptr = host.call("user-external-login", Map.of("source", "google")).map().get("ptr");
        AppHost.idle();
        // A null result leaves the screen unanswered, for the case where no screen is expected to
        // start.
        if (result != null) host.answerStarted(Activity.RESULT_OK, result);
        return host.call("op-convert", Map.of("ptr", ptr)).map().get("error");
    }

    static Intent status(int code) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, code);
    }

    @Test
    public void failedResultsReportTheirError() {
        AppHost host = AppHost.start();
        host.initialize();

        // Codes 16 and 12501 count as Canceled; with no status message, the message is just the
        // code and a colon.
        assertEquals("ExternalUserLoginError.Canceled({code=16, message=16: })", login(host, status(16)));
        assertEquals("ExternalUserLoginError.Canceled({code=12501, message=12501: })", login(host, status(12501)));
        assertEquals("ExternalUserLoginError.External({code=7, message=7: network})",
                login(host, status(7).putExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE, "network")));
        // A success status still fails when the id or the id token is missing: NoId here,
        // NoIdToken next.
        assertEquals("ExternalUserLoginError.External(NoId)",
                login(host, status(GoogleSignIn.STATUS_SUCCESS).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "t")));
        assertEquals("ExternalUserLoginError.External(NoIdToken)",
                login(host, status(GoogleSignIn.STATUS_SUCCESS).putExtra(GoogleSignIn.EXTRA_ID, "1")));
        assertEquals("u-1001", Sdk.getInstance().requireUser().getUserId());
    }

    @Test
    public void withoutStoreOrChromeLoginIsNotSupported() {
        AppHost.prepareDevice();
        AppHost host = new AppHost(null);
        host.initialize();

        assertEquals("ExternalUserLoginError.NotSupport", login(host, null));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginSignsOutFirstAndLogoutReportsOnceSignedOut() {
        AppHost host = AppHost.start();
        host.initialize();
        Intent account = status(GoogleSignIn.STATUS_SUCCESS).putExtra(GoogleSignIn.EXTRA_ID, "1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "t").putExtra(GoogleSignIn.EXTRA_EMAIL, "a@example.com");
        // A null error means success, and the account stays the last signed-in one.
        assertNull(login(host, account));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(host.activity));

        // A second login signs the previous account out before it starts the sign-in screen again.
        host.call("user-external-login", Map.of("source", "google"));
        AppHost.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
        assertNotNull(shadowOf(host.activity).getNextStartedActivityForResult());

        EngineState.get().externalUsers.get("google").logout();
        // Logout records logout.google only once the main looper idles, not during the call
        // itself.
        assertNull(EngineState.get().settings.get("logout.google"));
        AppHost.idle();
        assertEquals(true, EngineState.get().settings.get("logout.google"));
    }
}
