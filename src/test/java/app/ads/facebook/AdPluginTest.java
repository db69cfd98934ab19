/*
 * Exercises the Audience Network back end. It covers a popup interstitial created over the channel
 * and closed by the user, the resource and layout size each listed type builds, the native ad's
 * dialog, and how config and load failures map to errors. Every test starts and initializes its
 * own AppHost. Ads are checked by ptr through the host or through the Ad objects from createAds.
 */
package app.ads.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ids.AdViewIds;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Audience Network back end. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {
    @Test
    public void popupInterstitialFromAdCreateToSuccess() {
        AppHost host = AppHost.start();
        host.initialize();
        // The popup view type comes back as "Popup" in the reply.
        Map<String, Object> ad = host.call("ad-create", Map.of("place", "connect-popup", "view-type", "popup")).map();
        assertEquals("Popup", ad.get("view-type"));
        long ptr = ((Number) ad.get("ptr")).longValue();
        // Idling lets the posted load and show run, so the dialog is up before the checks.
        AppHost.idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Showing", host.adState(ptr));
        // A fresh Ad built on the Sdk's native handle and this ptr reads the same engine ad the
        // host created.
        assertEquals(1.0, new Ad(Sdk.getInstance().getNativeHandle(), ptr, host.activity).getShowProgress(), 0.0);
        // The user closes the ad.
        shown.dismiss();
        AppHost.idle();
        assertEquals("Success", host.adState(ptr));
    }

    @Test
    public void everyListedTypeBuildsItsResource() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        String[] types = {"BANNER_HEIGHT_50", "BANNER_320_50", "BANNER_HEIGHT_90", "RECTANGLE_HEIGHT_250",
                "INTERSTITIAL", "REWARDED_VIDEO", "NATIVE"};
        // Each entry is width x height of the content's layout params, and -1 is MATCH_PARENT. For
        // example, BANNER_HEIGHT_50 fills the width at 50 high, while BANNER_320_50 is fixed at
        // 320x50.
        String[] sizes = {"-1x50", "320x50", "-1x90", "-1x250"};
        String[][] places = new String[types.length][];
        // Each row is place, type and placement id, for example {"BANNER_320_50", "BANNER_320_50",
        // "placement-1"}.
        for (int i = 0; i < types.length; ++i) places[i] = new String[]{types[i], types[i], "placement-" + i};
        Ad[] ads = host.createAds("facebook", new JSONObject(), "popup", places);

        for (int i = 0; i < sizes.length; ++i) {
            assertEquals(types[i], Ad.State.Showing, ads[i].getState());
            // The size is read from the first child of the resource's view, not from the view
            // itself.
            ViewGroup.LayoutParams content = ((ViewGroup) ads[i].getResource().getView()).getChildAt(0).getLayoutParams();
            assertEquals(types[i], sizes[i], content.width + "x" + content.height);
        }
        // Indexes 4 to 6 are the full-screen and native types, which have no size entry.
        assertTrue(ads[4].getResource() instanceof FacebookInterstitial);
        assertEquals(Ad.State.Showing, ads[4].getState());
        assertTrue(ads[5].getResource() instanceof FacebookRewardedVideo);
        assertEquals(Ad.State.Showing, ads[5].getState());
        // The native ad shows its dialog: the unit inside the dialog's NativeAdLayout, bound to the ad.
        assertTrue(ads[6].getResource() instanceof FacebookNativeAd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Ad.State.Showing, ads[6].getState());
        NativeAdLayout layout = dialog.findViewById(AdViewIds.adLayout);
        // The layout holds exactly one child, the ad unit bound to the native ad.
        assertEquals(1, layout.getChildCount());
        assertEquals("Advertiser", ((TextView) layout.findViewById(AdViewIds.advertiserName)).getText().toString());
        View callToAction = layout.findViewById(AdViewIds.callToAction);
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        // Dismissing the native dialog settles the ad as Success with full show progress.
        dialog.dismiss();
        AppHost.idle();
        assertEquals(Ad.State.Success, ads[6].getState());
        assertEquals(1.0, ads[6].getShowProgress(), 0.0);
    }

    @Test
    public void failuresEndTheAdInErrorWithMappedCodes() throws Exception {
        AppHost host = AppHost.start();
        host.initialize();
        // Plain BANNER is not a type this back end lists, so the first row fails as config. The
        // second row has no id entry, and the third has an empty one.
        Ad[] ads = host.createAds("facebook", new JSONObject(), "popup", new String[]{"bad-type", "BANNER", "placement-1"}, new String[]{"no-id", "INTERSTITIAL"},
                new String[]{"empty-id", "INTERSTITIAL", ""});

        for (Ad ad : ads) assertEquals(Ad.State.Error, ad.getState());
        assertEquals("Config unknown ad type BANNER", text(ads[0].getError()));
        assertEquals("Config adId not configured", text(ads[1].getError()));
        // An empty placement id passes config and fails at load as an internal error carrying its
        // message.
        assertEquals("BackendInternal INTERNAL_ERROR_CODE(Invalid placement id)", text(ads[2].getError()));
        AdPlugin plugin = ((FacebookInterstitial) ads[2].getResource()).plugin;
        // toSdkError keeps only the message for network and no-fill errors. Other known codes
        // print as NAME(message), and an unknown code such as 7 prints as "code=7, msg=m".
        assertEquals("BackendNetwork m", text(plugin.toSdkError(new AdError(AdError.NETWORK_ERROR_CODE, "m"))));
        assertEquals("BackendNoFill m", text(plugin.toSdkError(new AdError(AdError.NO_FILL_ERROR_CODE, "m"))));
        assertEquals("BackendInternal LOAD_TOO_FREQUENTLY_ERROR_CODE(m)",
                text(plugin.toSdkError(new AdError(AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE, "m"))));
        assertEquals("BackendInternal SERVER_ERROR_CODE(m)", text(plugin.toSdkError(new AdError(AdError.SERVER_ERROR_CODE, "m"))));
        assertEquals("BackendInternal MEDIATION_ERROR_CODE(m)",
                text(plugin.toSdkError(new AdError(AdError.MEDIATION_ERROR_CODE, "m"))));
        assertEquals("BackendInternal code=7, msg=m", text(plugin.toSdkError(new AdError(7, "m"))));
    }

    /**
     * Joins error kind and addition with a space, matching the expected strings.
     */
    private static String text(Error error) {
        return error.getAdError() + " " + error.getAddition();
    }
}
