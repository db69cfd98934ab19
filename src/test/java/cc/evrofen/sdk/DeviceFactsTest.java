/*
 * Drives the SDK's network and locale reporting through Robolectric's ConnectivityManager,
 * WifiManager and system-property shadows, then reads back what EngineState holds. The first test
 * follows one session: the state reported at initialize, a Wi-Fi change announced through the
 * network callbacks, and then a silent loss that the periodic check picks up. The second checks
 * the mapping from Network.getMediaInfo, first from transports and then, at SDK_INT 22, from
 * legacy NetworkInfo types and subtypes. The third checks how EngineState.selectLanguage and the
 * configured system locale combine into effectLanguage.
 */
package cc.evrofen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import cc.lansadex.client.AppHost;

import engine.EngineState;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device's network media, DNS servers and language reach the engine on enable and on change. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);

    @Test
    public void enableReportsMediaDnsAndLanguageThenEachChange() {
        // The textual form of the loopback address, which is what the DNS arrays are compared
        // against.
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        LinkProperties link = new LinkProperties();
        link.setDnsServers(List.of(InetAddress.getLoopbackAddress()));
        // The link properties are attached before initialize, so the DNS server is already visible
        // when the SDK first reports.
        shadowOf(manager).setLinkProperties(manager.getActiveNetwork(), link);
        AppHost.start().initialize();
        EngineState e = EngineState.get();
        // With the shadow's default active network, the SDK is expected to report Cellular. Media
        // is stored and compared as the enum ordinal, both in the media field and in the device
        // map.
        assertEquals(Network.Media.Cellular.ordinal(), e.media);
        assertEquals(Network.Media.Cellular.ordinal(), e.device.get("media"));
        assertArrayEquals(new String[]{loopback}, e.dns);
        assertEquals("en_US", e.effectLanguage);

        // Wi-Fi comes up: the network callback reports it with its SSID.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(context.getSystemService(WifiManager.class).getConnectionInfo()).setSSID("home");
        // Every callback the SDK registered is called by hand, so the change is announced the way
        // the system would announce it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        // Work posted by the callback runs only here, before the assertions.
        AppHost.idle();
        assertEquals(Network.Media.WiFi.ordinal(), e.media);
        assertEquals("TRANSPORT_WIFI(\"home\")", e.device.get("mediaDesc"));
        // When no DNS server is found, an empty array is expected, not null.
        assertArrayEquals(new String[0], e.dns);

        // The network goes away unannounced: the timer finds it within its minute; DNS falls back
        // to the system properties.
        shadowOf(manager).setActiveNetworkInfo(null);
        SystemProperties.set("net.dns1", loopback);
        // Looper time is simulated, so 61 seconds pass at once and the minute timer fires at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Network.Media.None.ordinal(), e.media);
        assertEquals("NoActiveNetwork", e.device.get("mediaDesc"));
        assertArrayEquals(new String[]{loopback}, e.dns);
    }

    @Test
    public void mediaRulesForTransportsAndLegacySubtypes() {
        AppHost.start().initialize();
        Network network = Sdk.getInstance().network;
        android.net.Network active = manager.getActiveNetwork();
        // media() formats a result as the media name and its description, separated by a space.
        assertEquals("Cellular TRANSPORT_CELLULAR", media(network));
        // Capabilities with both Wi-Fi and Ethernet are expected to report Ethernet. VPN plus
        // Wi-Fi is expected to report Wi-Fi, with the placeholder SSID because this test sets
        // none.
        shadowOf(manager).setNetworkCapabilities(active, transports(NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_ETHERNET));
        assertEquals("EtherNet TRANSPORT_ETHERNET", media(network));
        shadowOf(manager).setNetworkCapabilities(active, transports(NetworkCapabilities.TRANSPORT_VPN,
                NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("WiFi TRANSPORT_WIFI(<unknown ssid>)", media(network));
        // A transport with no matching media gives Unknown with the transport's name, and null
        // capabilities give "Unknown null".
        shadowOf(manager).setNetworkCapabilities(active, transports(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        assertEquals("Unknown TRANSPORT_BLUETOOTH", media(network));
        shadowOf(manager).setNetworkCapabilities(active, null);
        assertEquals("Unknown null", media(network));

        // Before API 23 only the active NetworkInfo is read.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten by reflection to reach the pre-23 path. The finally block
        // restores it so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            int mobile = ConnectivityManager.TYPE_MOBILE;
            // Known subtypes map to a generation: EDGE gives 2G, UMTS gives 3G, and 19 named
            // LTE_CA gives 4G. Subtype 0 falls back to the name: "wcdma" gives 3G and "other"
            // gives Unknown.
            assertEquals("Cellular2G EDGE", legacy(network, mobile, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE", true));
            assertEquals("Cellular3G UMTS", legacy(network, mobile, TelephonyManager.NETWORK_TYPE_UMTS, "UMTS", true));
            assertEquals("Cellular4G LTE_CA", legacy(network, mobile, 19, "LTE_CA", true));
            assertEquals("Cellular3G wcdma", legacy(network, mobile, 0, "wcdma", true));
            assertEquals("Unknown other", legacy(network, mobile, 0, "other", true));
            // A disconnected info gives None regardless of its type. A null active info gives
            // NoActiveNetworkInfo.
            assertEquals("None NotConnected", legacy(network, ConnectivityManager.TYPE_WIFI, 0, "", false));
            shadowOf(manager).setActiveNetworkInfo(null);
            assertEquals("None NoActiveNetworkInfo", media(network));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localePrefersTheEngineLanguageThenTheSystemOne() {
        AppHost.start().initialize();
        Sdk sdk = Sdk.getInstance();
        EngineState e = EngineState.get();
        assertEquals("fr_CA", e.effectLanguage);
        // Each case is {selectLanguage, expected effectLanguage}. "pt_BR" is kept as is, and "de"
        // gains an empty country, giving "de_". "de_AT_x" and null both fall back to fr_CA, the
        // locale set by @Config.
        String[][] cases = {{"pt_BR", "pt_BR"}, {"de", "de_"}, {"de_AT_x", "fr_CA"}, {null, "fr_CA"}};
        for (String[] c : cases) {
            e.selectLanguage = c[0];
            sdk.updateLocale();
            assertEquals(c[1], e.effectLanguage);
        }
    }

    private static String media(Network network) {
        Network.MediaInfo info = network.getMediaInfo();
        return info.getMedia() + " " + info.getDesc();
    }

    /**
     * Builds capabilities carrying exactly the given transports, added through the shadow.
     */
    private static NetworkCapabilities transports(int... types) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int type : types) shadowOf(capabilities).addTransportType(type);
        return capabilities;
    }

    /**
     * Installs an active NetworkInfo with the given type, subtype and connection state, then reads
     * the media. setSubtype is called by reflection because newInstance takes no subtype name, and
     * the name is what the "wcdma" and "other" cases depend on.
     */
    private String legacy(Network network, int type, int subtype, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
        ReflectionHelpers.callInstanceMethod(info, "setSubtype", ClassParameter.from(int.class, subtype),
                ClassParameter.from(String.class, name));
        shadowOf(manager).setActiveNetworkInfo(info);
        return media(network);
    }
}
