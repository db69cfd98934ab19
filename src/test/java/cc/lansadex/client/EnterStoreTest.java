/*
 * Checks the enter event the plugin sends for each intent that opens MainActivity, and the store
 * prompts. trafficTap sends the notification's PendingIntent and takes the intent it started,
 * which tests then hand over through newIntent or as the start intent of a new activity. The
 * reason is expected only when the intent's env and user extras match the running SDK. For the
 * prompts, fake viewer activities are registered so the intents have somewhere to resolve.
 */
package cc.lansadex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.host.NotificationMgr;

import cc.evrofen.sdk.flutter.core.SfoxCorePlugin.EnterReason;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Why the app was opened, and the store prompts. */
@RunWith(RobolectricTestRunner.class)
public class EnterStoreTest {
    /**
     * Sending the PendingIntent records the start on the application's shadow, and the intent is
     * taken from there. Its extras carry env, user and enterReason, as the args assertion shows.
     */
    private static Intent trafficTap() throws PendingIntent.CanceledException {
        PendingIntent tap = NotificationMgr.Companion.getInstance().createMainActivityIntent(EnterReason.Trafic);
        tap.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void trafficNotificationTapSendsEnter() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        Intent tap = trafficTap();

        // No idle is needed before reading the event, so the test expects it to be sent while
        // newIntent runs.
        host.controller.newIntent(tap);
        Map<String, Object> enter = host.lastEvent("enter");
        assertEquals("trafic", enter.get("reason"));
        assertNull(enter.get("uri"));
        // The args hold every extra of the intent, with the reason given by its enum name.
        assertEquals(Map.of("env", "prod", "user", "u-1001", "enterReason", "Trafic"), enter.get("args"));
        // An intent without a reason extra gives normal.
        host.controller.newIntent(new Intent(host.activity, MainActivity.class));
        assertEquals("normal", host.lastEvent("enter").get("reason"));

        // Destroying the activity sends sdk-dispose as the last event. A new activity started with
        // the tap intent is then expected to report trafic once its Flutter side initializes.
        host.controller.pause().stop().destroy();
        assertEquals("sdk-dispose", ((Map<?, ?>) host.events.get(host.events.size() - 1)).get("type"));
        AppHost created = new AppHost(tap);
        created.initialize();
        assertEquals("trafic", created.lastEvent("enter").get("reason"));
    }

    @Test
    public void enterReasonNeedsSameEnvAndUser() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        Intent tap = trafficTap();

        // A different env or user clears the reason, but the args still carry the changed extras.
        host.controller.newIntent(new Intent(tap).putExtra("env", "test"));
        assertNull(host.lastEvent("enter").get("reason"));
        host.controller.newIntent(new Intent(tap).putExtra("user", "u-2"));
        assertNull(host.lastEvent("enter").get("reason"));
        assertEquals("u-2", ((Map<?, ?>) host.lastEvent("enter").get("args")).get("user"));

        // A VIEW intent gives reason normal and its data as uri. The expected args hold only n,
        // without the boolean flag.
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/x"))
                .putExtra("n", 3).putExtra("flag", true));
        Map<String, Object> enter = host.lastEvent("enter");
        assertEquals("normal", enter.get("reason"));
        assertEquals("app://open/x", enter.get("uri"));
        assertEquals(Map.of("n", 3), enter.get("args"));
    }

    /**
     * Registers an activity in pkg with a VIEW filter in the DEFAULT category for the scheme, so a
     * VIEW intent with that scheme resolves to it.
     */
    private static void addViewer(String pkg, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Viewer");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void storePromptsOpenStoreElseWebAndOtherMethodsGoToEngine() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        String id = "details?id=" + host.activity.getPackageName();

        // With no handler for either scheme, both prompts answer false and start nothing.
        assertFalse((Boolean) host.call("sdk-rate-app", null).value);
        assertFalse((Boolean) host.call("sdk-goto-market", null).value);
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        // With only a web viewer present, goto-market opens the web address and leaves the package
        // unset.
        addViewer("org.browser", "https");
        assertTrue((Boolean) host.call("sdk-goto-market", null).value);
        Intent web = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/" + id, web.getDataString());
        assertNull(web.getPackage());

        // The store package was installed by start() but had no activity. Once it handles market:,
        // rate-app opens the market address pinned to that package.
        addViewer("com.android.vending", "market");
        assertTrue((Boolean) host.call("sdk-rate-app", null).value);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://" + id, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // A method name the plugin does not handle is answered as not implemented.
        assertTrue(host.call("user-unknown-method", null).notImplemented);
    }
}
