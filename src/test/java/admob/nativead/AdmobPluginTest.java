/*
 * Exercises the AdMob back end from the host side. It covers ad-create over the channel for an
 * unknown place and a configured one, the ad_view platform view that wraps the banner, the
 * resource each listed type builds, and how config and load failures map to errors. Each test
 * starts and initializes its own AppHost before any call. Ad state is read by ptr through the
 * host, or through the Ad objects that createAds returns.
 */
package admob.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import engine.EngineState;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The AdMob back end, ad-create over the channel and the ad_view platform view. */
@RunWith(RobolectricTestRunner.class)
public class AdmobPluginTest {
    @Test
    public void inlineBannerFromAdCreateCountsTheClick() {
        AppHost host = AppHost.start();
        host.initialize();
        // An unknown place still gets an answer, but with a null value, so the caller can tell "no
        // ad" apart from "no reply".
        AppHost.Reply none = host.call("ad-create", Map.of("place", "nowhere", "view-type", "inline"));
        assertTrue(none.answered);
        assertNull(none.value);

        Map<String, Object> ad = host.call("ad-create", Map.of("place", "home-banner", "view-type", "inline")).map();
        assertEquals("Inline", ad.get("view-type"));
        // The ptr in the reply is the one handle for this ad: it is the platform view's creation
        // argument and the key for host.adState and EngineState.
        long ptr = ((Number) ad.get("ptr")).longValue();
        PlatformView view = host.activity.getFlutterEngine().getPlatformViewsController().createView("ad_view", 1, ptr);
        // Idling runs the work posted while the view was created, so the ad can reach Showing
        // before it is checked.
        AppHost.idle();
        assertEquals("Showing", host.adState(ptr));

        // The user taps the banner, looks at the advertiser's page and closes it.
        ViewGroup banner = (ViewGroup) ((ViewGroup) view.getView()).getChildAt(0);
        // The platform view's root holds the AdView as its first child.
        assertTrue(banner instanceof AdView);
        // Tapping the banner opens a landing dialog. Closing it leaves the ad Showing, so a click
        // does not end an inline ad.
        banner.getChildAt(0).performClick();
        Dialog landing = ShadowDialog.getLatestDialog();
        assertTrue(landing.isShowing());
        landing.dismiss();
        AppHost.idle();
        assertEquals("Showing", host.adState(ptr));
        // The click is counted on this ptr's AdData in EngineState.
        assertEquals(1, EngineState.get().<EngineState.AdData>at(ptr).clicks);
    }

    @Test
    public void everyListedTypeBuildsItsResource() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        // Indexes 0 to 7 pair with sizes, and 8, 9 and 10 are the interstitial, rewarded and
        // native types that the later asserts pick out.
        String[] types = {"BANNER", "FULL_BANNER", "LARGE_BANNER", "SMART_BANNER", "MEDIUM_RECTANGLE", "FLUID",
                "SEARCH", "WIDE_SKYSCRAPER", "INTERSTITIAL", "REWARDED_VIDEO", "NATIVE"};
        AdSize[] sizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LARGE_BANNER, AdSize.SMART_BANNER,
                AdSize.MEDIUM_RECTANGLE, AdSize.FLUID, AdSize.SEARCH, AdSize.WIDE_SKYSCRAPER};
        String[][] places = new String[types.length][];
        // Each row is place, type and unit id. For example, i = 2 gives {"LARGE_BANNER",
        // "LARGE_BANNER", "unit-2"}.
        for (int i = 0; i < types.length; ++i) places[i] = new String[]{types[i], types[i], "unit-" + i};
        Ad[] ads = host.createAds("admob", new JSONObject().put("appId", "app-2"), "inline", places);

        for (int i = 0; i < ads.length; ++i) assertEquals(types[i], Ad.State.Showing, ads[i].getState());
        for (int i = 0; i < sizes.length; ++i) {
            // assertSame requires the very AdSize constant, not just an equal size.
            assertSame(types[i], sizes[i], ((AdView) ads[i].getResource().getView()).getAdSize());
        }
        // The appId from the backend JSON reaches the plugin that the banner holds.
        assertEquals("app-2", ((AdmobBanner) ads[0].getResource()).plugin.appId);
        assertTrue(ads[8].getResource() instanceof AdmobInterstitial);
        // The interstitial already reports full show progress while it is Showing.
        assertEquals(1.0, ads[8].getShowProgress(), 0.0);
        assertTrue(ads[9].getResource() instanceof AdmobRewardedVideo);
        UnifiedNativeAdView nativeView = (UnifiedNativeAdView) ads[10].getResource().getView();
        assertEquals("Native ad", ((TextView) nativeView.getHeadlineView()).getText().toString());
        assertEquals("Open", ((TextView) nativeView.findViewById(AdmobViewIds.callToAction)).getText().toString());
        // INVISIBLE keeps the price view's place in the layout, whereas GONE would drop it.
        assertEquals(View.INVISIBLE, nativeView.getPriceView().getVisibility());
    }

    @Test
    public void failuresEndTheAdInErrorWithMappedCodes() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        // The three rows are an unknown type, a row with no id entry at all, and an empty id.
        Ad[] ads = host.createAds("admob", new JSONObject().put("appId", "app-2"), "inline", new String[]{"bad-type", "VIDEO", "unit-1"}, new String[]{"no-id", "BANNER"},
                new String[]{"empty-id", "BANNER", ""});

        for (Ad ad : ads) assertEquals(Ad.State.Error, ad.getState());
        assertEquals("Config unknown ad type VIDEO", text(ads[0].getError()));
        assertEquals("Config adId not configured", text(ads[1].getError()));
        // An empty id gets past config and fails only at load, as an invalid request.
        assertEquals("BackendInternal ERROR_CODE_INVALID_REQUEST", text(ads[2].getError()));
        AdmobPlugin plugin = ((AdmobBanner) ads[2].getResource()).plugin;
        // toError maps codes 0, 2, 3 and 8 to named errors. An unlisted code such as 5 falls back
        // to BackendInternal with the bare number as its text.
        assertEquals("BackendInternal ERROR_CODE_INTERNAL_ERROR", text(plugin.toError(0)));
        assertEquals("BackendNetwork ERROR_CODE_NETWORK_ERROR", text(plugin.toError(2)));
        assertEquals("BackendNoFill ERROR_CODE_NO_FILL", text(plugin.toError(3)));
        assertEquals("BackendInternal ERROR_CODE_APP_ID_MISSING", text(plugin.toError(8)));
        assertEquals("BackendInternal 5", text(plugin.toError(5)));
    }

    /**
     * Joins the error kind and its addition with one space, the form every expected string uses.
     */
    private static String text(Error error) {
        return error.getAdError() + " " + error.getAddition();
    }
}
