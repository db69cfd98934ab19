/*
 * Shows that engine events reach Firebase Analytics through the host's logger once the app is
 * initialized. It then checks that Sdk.destroy takes everything down: loggers, external loggers,
 * plugins, network callbacks, the agent and the Sdk instance.
 */
package app.log.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.google.firebase.analytics.FirebaseAnalytics;

import engine.EngineState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the engine logs reaches Analytics through the "firebase" logger, until Sdk.destroy. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseLogModuleTest {
    @Test
    public void engineEventsReachAnalyticsUntilDestroy() {
        AppHost.start().initialize();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        // Initializing already logs engine_enable as the newest event.
        assertEquals("engine_enable", events.get(events.size() - 1).name);

        Sdk sdk = Sdk.getInstance();
        // Turning on expect-enable for the user logs a client_state event whose state parameter is
        // OpeningDevice.
        sdk.requireUser().setExpectEnable(true);
        events = analytics.getLoggedEvents();
        FirebaseAnalytics.LoggedEvent last = events.get(events.size() - 1);
        assertEquals("client_state", last.name);
        assertEquals("OpeningDevice", last.params.getString("state"));

        // Plugins (with their logger), network callback, agent and engine go.
        sdk.destroy();
        EngineState e = EngineState.get();
        // After destroy the engine, external logger and plugin lists are all empty.
        assertTrue(e.loggers.isEmpty() && sdk.getExternalLoggers().isEmpty() && sdk.plugins.isEmpty());
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network callback is unregistered from ConnectivityManager.
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
        // The engine drops its agent, marks itself destroyed, and Sdk.getInstance returns null.
        assertTrue(e.agent == null && e.destroyed && Sdk.getInstance() == null);
    }
}
