/*
 * Checks that the ad_config served by Remote Config becomes the engine's ad config. A place it
 * defines yields an ad, and a place it lacks yields none.
 */
package app.remote.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad_config that Remote Config serves becomes the engine's ad config of env "prod". */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigModuleTest {
    @Test
    public void remoteAdConfigReachesTheEngine() {
        // The served config defines an admob backend and one place, remote-banner, of type BANNER.
        FirebaseRemoteConfig.setConsoleValue("ad_config", "{\"backends\": {\"admob\": {\"appId\": \"remote\"}},"
                + " \"places\": {\"remote-banner\": {\"backend\": \"admob\", \"type\": \"BANNER\", \"id\": \"unit-9\"}}}");
        // The console value is static, so finally clears it even when an assert fails.
        try {
            AppHost host = AppHost.start();
            host.initialize();
            Sdk sdk = Sdk.getInstance();
            assertNotNull(sdk.newAd(host.activity, "remote-banner", Ad.ViewType.Inline));
            // home-banner is not in the served config, so newAd returns null for it.
            assertNull(sdk.newAd(host.activity, "home-banner", Ad.ViewType.Inline));
        } finally {
            FirebaseRemoteConfig.setConsoleValue("ad_config", null);
        }
    }
}
