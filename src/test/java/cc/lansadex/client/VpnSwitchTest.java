/*
 * Drives the VPN switch through its services with Robolectric. A start intent with "switch" set
 * goes to VpnControllerService, which is expected to start NotificationService, and deliver plays
 * the system by handing each recorded start intent to a built or already-running controller.
 * Without VPN permission, RequestActivity is started, and answer returns its result. On OK, the
 * tunnel recorded by ShadowVpnBuilder is checked, along with the foreground "importent"
 * notification and the "state" notification, both read by inflating their RemoteViews. Clicking
 * the state view switches off again, and a refusal leaves the engine client in Error.
 */
package cc.lansadex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.host.NotificationMgr;

import cc.evrofen.sdk.Agent;
import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.NotificationService;
import cc.evrofen.sdk.RequestActivity;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.flutter.core.SfoxCorePlugin;

import engine.ShadowVpnBuilder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN switch from the state notification, with the traffic and state notifications. */
@RunWith(RobolectricTestRunner.class)
public class VpnSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented for each delivery, so every startCommand gets a new id as Android would give.
     */
    private int startId;

    /** The host's part: the intent the app last started goes to that service (the running one if given). */
    private <T extends Service> ServiceController<T> deliver(Class<T> type, ServiceController<T> running) {
        // Consumes the next recorded service start. If none is pending, the intent is null and the
        // next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // A running controller is reused with withIntent, so the same service instance gets the
        // new command instead of a second instance being created.
        ServiceController<T> service = running != null ? running.withIntent(intent)
                : Robolectric.buildService(type, intent).create();
        service.startCommand(0, ++startId);
        AppHost.idle();
        return service;
    }

    /**
     * Returns the first notification on the channel, or null when none is posted.
     */
    private Notification posted(String channel) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) return n;
        }
        return null;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private View shown(String channel) {
        // Inflates the RemoteViews into a FrameLayout parent so its texts can be read and its
        // click handlers fired. It throws if the channel has no notification or no content view.
        return posted(channel).contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Assumes a ViewGroup whose every child is a TextView; anything else throws
     * ClassCastException.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
            out.add(((TextView) ((ViewGroup) view).getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** Switched on without VPN permission yet: the service is up and RequestActivity asks for it. */
    private ServiceController<NotificationService> switchOnUntilAsked() {
        // Initialize runs first, so the Sdk exists before either service starts.
        AppHost.start().initialize();
        // An earlier intent into the app with another reason: the traffic notification still gets its own.
        NotificationMgr.Companion.getInstance().createMainActivityIntent(SfoxCorePlugin.EnterReason.Normal);
        app.startService(new Intent(app, VpnControllerService.class).putExtra("switch", true));
        deliver(VpnControllerService.class, null);
        return deliver(NotificationService.class, null);
    }

    /**
     * Builds RequestActivity from its recorded start, takes the VpnService prepare intent it
     * started for a result, and answers it. On OK, the prepare result is set to null so later
     * prepare calls report the permission as granted.
     */
    private RequestActivity answer(int resultCode) {
        Intent ask = shadowOf(app).getNextStartedActivity();
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, ask).setup().get();
        Intent prepare = shadowOf(request).getNextStartedActivityForResult().intent;
        if (resultCode == Activity.RESULT_OK) ShadowVpnService.setPrepareResult(null);
        shadowOf(request).receiveResult(prepare, resultCode, null);
        return request;
    }

    @Test
    public void switchOnBuildsTunnelInForegroundAndToggleSwitchesOff() {
        ServiceController<NotificationService> service = switchOnUntilAsked();
        List<String> connecting = texts(shown("state"));
        assertEquals("VPN Client", connecting.get(0));
        assertTrue(connecting.get(1).endsWith(" is Connecting"));
        answer(Activity.RESULT_OK);
        // After the permission is granted, NotificationService gets a second command, which goes
        // to the same running service.
        deliver(NotificationService.class, service);

        // established holds the last builder on which establish was called.
        ShadowVpnBuilder tun = ShadowVpnBuilder.established;
        assertEquals(List.of("26.26.26.1/24", "fdfe:dcba:9876::1/126"), tun.addresses);
        assertEquals(List.of("26.26.26.2"), tun.dnsServers);
        assertEquals(List.of(app.getPackageName()), tun.disallowedApplications);
        assertEquals(156, tun.routes.size());
        assertEquals(List.of("::/0", "1.0.0.0/8"), tun.routes.subList(0, 2));
        assertEquals("208.0.0.0/4", tun.routes.get(155));
        assertEquals(Agent.MTU, tun.mtu);

        // The foreground notification must be the one posted on the "importent" channel.
        int foregroundId = shadowOf(service.get()).getLastForegroundNotificationId();
        assertEquals(posted("importent"), shadowOf(notifications()).getNotification(foregroundId));
        // All four counters read "0Bytes" before any traffic.
        assertEquals(List.of("0Bytes", "0Bytes", "0Bytes", "0Bytes"), texts(shown("importent")));
        View state = shown("state");
        // While connecting the title is "VPN Client"; once on, it becomes "VPN Client-US".
        assertEquals("VPN Client-US", texts(state).get(0));
        assertTrue(texts(state).get(1).endsWith(" is On"));

        // Clicking the traffic view fires its PendingIntent, which opens MainActivity with reason
        // Trafic and the current user. The Normal intent created earlier does not change this.
        shown("importent").performClick();
        Intent enter = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("Trafic", enter.getStringExtra("enterReason"));
        assertEquals("u-1001", enter.getStringExtra("user"));

        // Clicking the state view starts VpnControllerService again, and that is expected to stop
        // NotificationService.
        state.performClick();
        deliver(VpnControllerService.class, null);
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy, the tunnel descriptor is closed, so getFd throws. Foreground is stopped,
        // the "importent" notification is gone and the state reads Off.
        service.destroy();
        AppHost.idle();
        assertThrows(IllegalStateException.class, tun.descriptor::getFd);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(posted("importent"));
        assertTrue(texts(shown("state")).get(1).endsWith(" is Off"));
    }

    @Test
    public void refusedPermissionReportsFailure() {
        ServiceController<NotificationService> service = switchOnUntilAsked();
        List<Event> events = new ArrayList<>();
        // Collects every EngineClientStateUpdated event. It subscribes before the refusal, so the
        // failure update is captured and the last one can be checked.
        Sdk.getInstance().createMonitor(e -> {
            events.add(e);
            return Unit.INSTANCE;
        }).subscribe(Event.Type.EngineClientStateUpdated);
        // A cancelled permission request finishes RequestActivity, no tunnel is established, and
        // the client ends in Error with OpenDeviceFail.
        RequestActivity request = answer(Activity.RESULT_CANCELED);
        assertTrue(request.isFinishing());
        deliver(NotificationService.class, service);

        assertNull(ShadowVpnBuilder.established);
        assertEquals(EngineClient.State.Error, Sdk.getInstance().requireEngine().getEngineClient().getCurrentState());
        Event.EngineClientStateUpdated update = (Event.EngineClientStateUpdated) events.get(events.size() - 1).getD();
        assertEquals(EngineClient.Error.OpenDeviceFail, update.getError());
    }

    @Test
    public void serviceDestroyedBeforeTheSdkIsUpStopsRetryingItsNotification() {
        // The service is created and destroyed with no SDK initialized. Its retryRunnable must no
        // longer be queued on its handler, so no retry runs after destroy.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().destroy().get();
        assertFalse(service.handler.hasCallbacks(service.retryRunnable));
    }
}
