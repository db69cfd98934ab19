/*
 * Checks that a successful sdk-initialize answers the user id and env, sends an "enter" event with
 * reason normal, and registers a fixed, ordered list of plugins, back ends and external user
 * sources. It also checks that a call made before initialize, or an initialize whose argument is
 * not a map, is refused with the Local.Internal code.
 */
package cc.lansadex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.SdkComponent;

import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.PaymentBackend;
import cc.evrofen.sdk.Sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, and sdk-initialize over the method channel brings the SDK up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startInitializeRegistersModules() {
        AppHost host = AppHost.start();
        AppHost.Reply reply = host.initialize();

        Map<String, Object> answer = reply.map();
        assertEquals("u-1001", answer.get("user-id"));
        assertEquals("prod", answer.get("env"));
        Map<String, Object> enter = host.lastEvent("enter");
        assertEquals("normal", enter.get("reason"));

        Sdk sdk = Sdk.getInstance();
        // Names from four sources are appended in a fixed order: plugin tags, ad back ends,
        // payment back ends, then external user sources. The comparison therefore checks order,
        // and a name such as facebook can appear twice.
        List<String> names = new ArrayList<>();
        for (SdkComponent plugin : sdk.plugins) names.add(plugin.getTag());
        for (AdBackend backend : sdk.getAdBackends()) names.add(backend.adName);
        for (PaymentBackend backend : sdk.getPaymentBackends()) names.add(backend.name);
        for (ExternalUser user : sdk.getExternalUsers()) names.add(user.getSource());
        assertEquals(List.of("FirebaseLogModule", "TestNetPlugin", "NotificationMgr", "RemoteConfigModule", "FacebookLogin",
                "facebook", "admob", "googleplay", "paypal", "google", "facebook"), names);
        assertEquals(1, sdk.getExternalLoggers().size());
    }

    @Test
    public void callsBeforeInitializeAndBadArgumentsAreRefused() {
        AppHost host = AppHost.start();
        // ad-create is sent before any sdk-initialize.
        AppHost.Reply early = host.call("ad-create", null);
        assertEquals("Local.Internal", early.error);
        assertEquals("not initialize", early.message);

        AppHost.Reply bad = host.call("sdk-initialize", "not a map");
        assertEquals("Local.Internal", bad.error);
        assertEquals("initialize fail", bad.message);
        // After the failed initialize, no Sdk instance exists, the activity stays up and no event
        // has been sent.
        assertNull(Sdk.getInstance());
        assertNotNull(host.activity);
        assertTrue(host.events.isEmpty());
    }
}
