/*
 * Connects the Audience Network ads library to the SDK as a backend registered under "facebook".
 * The constructor registers three callbacks. One runs when backend configuration arrives and
 * ignores it. One initializes the ads library and then reports the backend as loaded. One turns
 * each AdRequest into an ad object according to its type string. The ad objects keep a reference
 * back to this plugin and call toSdkError to report library failures in SDK terms.
 */
package app.ads.facebook;

import android.content.Context;

import app.SdkComponent;

import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Sdk;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class AdPlugin implements SdkComponent {
    public final Context context;
    public final Sdk sdk;
    public final boolean debug;
    /**
     * Holds the value returned by registerAdBackend; initialize reads it to report success and
     * destory clears it, so it can be null.
     */
    public AdBackend backend;

    public AdPlugin(Context mContext, Sdk mSdk, boolean debug) {
        this.context = mContext;
        this.sdk = mSdk;
        this.debug = debug;

        Function1<? super JSONObject, Unit> backendInit = new Function1<JSONObject, Unit>() {
            @Override
            public Unit invoke(JSONObject json) {
                onConfigLoaded();
                return Unit.INSTANCE;
            }
        };
        Function0<Unit> backendLoad = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                initialize();
                return Unit.INSTANCE;
            }
        };
        Function1<? super AdRequest, ? extends AdResource> adLoad = new Function1<AdRequest, AdResource>() {
            @Override
            public AdResource invoke(AdRequest req) {
                return createAd(req);
            }
        };
        // Every type string listed here needs a matching branch in createAd, or requests of that
        // type end with an unknown ad type error.
        String[] adTypes = new String[] {"BANNER_HEIGHT_50", "BANNER_320_50",
                "BANNER_HEIGHT_90", "RECTANGLE_HEIGHT_250", "NATIVE",
                "INTERSTITIAL", "REWARDED_VIDEO"};
        this.backend = mSdk.registerAdBackend("facebook", adTypes, backendInit, backendLoad, adLoad);
    }

    /**
     * Maps an AdError to an SDK Error by code. Network failures become BackendNetwork and no-fill
     * becomes BackendNoFill, both with the raw message. Server, internal, mediation and
     * load-too-frequently codes become BackendInternal with the code name wrapped around the
     * message, e.g. SERVER_ERROR_CODE(timeout). Any other code also becomes BackendInternal as
     * "code=N, msg=...".
     */
    public final Error toSdkError(AdError err) {
        String msg = err.getErrorMessage();
        Error retv;
        switch (err.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE: {  // connection errors
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                retv = new Error(Error.AdError.BackendNetwork, String.valueOf(msg));
                break;
            }
            case AdError.SERVER_ERROR_CODE: {
                retv = new Error(Error.AdError.BackendInternal, "SERVER_ERROR_CODE(" + msg + ')');
                break;
            }
            case AdError.INTERNAL_ERROR_CODE: {
                retv = new Error(Error.AdError.BackendInternal, "INTERNAL_ERROR_CODE(" + msg + ')');
                break;
            }
            case AdError.MEDIATION_ERROR_CODE: {
                retv = new Error(Error.AdError.BackendInternal, "MEDIATION_ERROR_CODE(" + msg + ')');
                break;
            }
            case AdError.NO_FILL_ERROR_CODE: {
                retv = new Error(Error.AdError.BackendNoFill, String.valueOf(msg));
                break;
            }
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE: {
                retv = new Error(Error.AdError.BackendInternal, "LOAD_TOO_FREQUENTLY_ERROR_CODE(" + msg + ')');
                break;
            }
            default: {
                retv = new Error(Error.AdError.BackendInternal, "code="+err.getErrorCode()+", msg="+msg);
                break;
            }
        }

        return retv;
    }

    public final void onConfigLoaded() {
        // Nothing to do with the backend configuration.
    }

    @Override
    public String getTag() {
        return "FacebookAd";
    }

    public final void initialize() {
        AdSettings.setDebugBuild(this.debug);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AudienceNetworkAds.initialize(this.context);

        // Success is reported only while a registration is stored. If this runs before the
        // constructor has assigned backend, or after destory, nothing is reported.
        if (backend != null) {
            backend.notifyLoadSuccess();
        }
    }

    /**
     * Returns null and records a Config error on the request when the request has no ad id or an
     * unrecognised type. Otherwise returns a new ad object that starts loading in its own
     * constructor; for example "BANNER_320_50" yields a FacebookBanner with AdSize.BANNER_320_50.
     */
    public final AdResource createAd(AdRequest req) {
        AdResource retv = null;
        String adId = req.getId();
        if (adId == null) {
            req.setError(new Error(Error.AdError.Config, "adId not configured"));
        } else {
            String adType = req.getType();
            if ("BANNER_HEIGHT_50".equals(adType)) {
                retv = new FacebookBanner(this, req, adId, AdSize.BANNER_HEIGHT_50);
            } else if ("BANNER_320_50".equals(adType)) {
                retv = new FacebookBanner(this, req, adId, AdSize.BANNER_320_50);
            } else if ("BANNER_HEIGHT_90".equals(adType)) {
                retv = new FacebookBanner(this, req, adId, AdSize.BANNER_HEIGHT_90);
            } else if ("RECTANGLE_HEIGHT_250".equals(adType)) {
                retv = new FacebookBanner(this, req, adId, AdSize.RECTANGLE_HEIGHT_250);
            } else if ("NATIVE".equals(adType)) {
                retv = new FacebookNativeAd(this, req, adId);
            } else if ("INTERSTITIAL".equals(adType)) {
                retv = new FacebookInterstitial(this, req, adId);
            } else if ("REWARDED_VIDEO".equals(adType)) {
                retv = new FacebookRewardedVideo(this, req, adId);
            } else {
                req.setError(new Error(Error.AdError.Config, "unknown ad type " + adType));
            }
        }

        return retv;
    }

    @Override
    public void destory() {
        // Releases through a local copy, then nulls the field so a second call does nothing.
        AdBackend backend = this.backend;
        if (backend != null) {
            backend.release();
        }
        this.backend = null;
    }
}
