/*
 * Registers an AdMob ad backend with the SDK and builds ad resources for the requests it receives.
 * The constructor registers only when the Play Store or Chrome package is installed, handing over
 * the supported type names and three callbacks: config stores appId, init calls
 * MobileAds.initialize and tells the backend it loaded, and the factory turns a request into a
 * banner, interstitial, rewarded video or native resource. The ad classes call back into toError
 * and createAdRequest. destory() releases and clears the backend, so a later initialize skips the
 * notification.
 */
package admob.nativead;

import android.content.Context;
import android.util.Log;

import app.SdkComponent;

import cc.evrofen.sdk.AdBackend;
import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Sdk;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class AdmobPlugin implements SdkComponent {

  /**
   * Null when no Google apps were found at construction, and again after destory().
   */
  public AdBackend backend;

  public final Context context;

  public final Sdk sdk;

  public final boolean googlePlayInstalled;

  public String appId;

  public final Map<String, Integer> adIds;

  // Maps AdMob load error codes to SDK errors
  public final Error toError(int errorCode) {
    switch (errorCode) {
      case 0:
        return new Error(Error.AdError.BackendInternal, "ERROR_CODE_INTERNAL_ERROR");
      case 1:
        return new Error(Error.AdError.BackendInternal, "ERROR_CODE_INVALID_REQUEST");
      case 2:
        return new Error(Error.AdError.BackendNetwork, "ERROR_CODE_NETWORK_ERROR");
      case 3:
        return new Error(Error.AdError.BackendNoFill, "ERROR_CODE_NO_FILL");
      case 8:
        return new Error(Error.AdError.BackendInternal, "ERROR_CODE_APP_ID_MISSING");
      // Codes without a case, e.g. 5, become BackendInternal with the number itself as message,
      // "5".
      default:
        return new Error(Error.AdError.BackendInternal, String.valueOf(errorCode));
    }
  }

  @Override
  public String getTag() {
    return "AdmobAd";
  }

  /**
   * Each call builds a fresh request with no targeting or extras set.
   */
  public final com.google.android.gms.ads.AdRequest createAdRequest() {
    return new com.google.android.gms.ads.AdRequest.Builder().build();
  }

  public final Map<String, Integer> getAdIds() {
    return this.adIds;
  }

  @Override
  public void destory() {
    AdBackend adBackend = this.backend;
    if (adBackend != null) {
      adBackend.release();
    }

    this.backend = null;
  }

  public final void initialize() {
    // appId is whatever readConfig stored and may be null when the config lacked the key.
    MobileAds.initialize(this.context, this.appId);
    AdBackend adBackend = this.backend;
    if (adBackend != null) {
      adBackend.notifyLoadSuccess();
    }

  }

  /**
   * Returns null after reporting a Config error when the request has no id or its type is unknown;
   * otherwise the returned resource has already started loading. Example: type "LARGE_BANNER" with
   * id set yields an AdmobBanner sized AdSize.LARGE_BANNER. Types are compared as
   * "X".equals(type), so a null type falls through to the unknown branch with message "unknown ad
   * type null".
   */
  public final AdResource createAd(final AdRequest request) {
    final String id = request.getId();
    if (id == null) {
      request.setError(new Error(Error.AdError.Config, "adId not configured"));
      return null;
    } else {
      String type = request.getType();
      if ("BANNER".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.BANNER);
      } else if ("FULL_BANNER".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.FULL_BANNER);
      } else if ("LARGE_BANNER".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.LARGE_BANNER);
      } else if ("SMART_BANNER".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.SMART_BANNER);
      } else if ("MEDIUM_RECTANGLE".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.MEDIUM_RECTANGLE);
      } else if ("FLUID".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.FLUID);
      } else if ("SEARCH".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.SEARCH);
      } else if ("WIDE_SKYSCRAPER".equals(type)) {
        return new AdmobBanner(this, request, id, AdSize.WIDE_SKYSCRAPER);
      } else if ("INTERSTITIAL".equals(type)) {
        return new AdmobInterstitial(this, request, id);
      } else if ("REWARDED_VIDEO".equals(type)) {
        return new AdmobRewardedVideo(this, request, id);
      } else if ("NATIVE".equals(type)) {
        return new AdmobNativeAd(this, request, id);
      } else {
        request.setError(new Error(Error.AdError.Config, "unknown ad type " + type));
        return null;
      }
    }
  }

  public final void readConfig(JSONObject cfg) {
    // optString with a null fallback leaves appId null when the key is absent.
    this.appId = cfg.optString("appId", null);
    Log.i(this.getTag(), "appId=" + this.appId);
  }

  public AdmobPlugin(Context context, Sdk sdk, boolean googlePlayInstalled) {
    super();
    this.context = context;
    this.sdk = sdk;
    this.adIds = new LinkedHashMap<>();
    // The backend is only registered when the Play Store or Chrome is installed
    boolean hasGoogleApps = false;
    if (this.sdk.isPackageInstalled("com.android.vending") || this.sdk.isPackageInstalled("com.android.chrome")) {
      hasGoogleApps = true;
    }

    this.googlePlayInstalled = hasGoogleApps;
    if (this.googlePlayInstalled) {
      // These names must match the branches in createAd; a listed type with no branch would get
      // the unknown-type error.
      String[] adTypes = new String[]{
              "BANNER", "FULL_BANNER", "LARGE_BANNER", "SMART_BANNER", "MEDIUM_RECTANGLE", "FLUID", "SEARCH", "WIDE_SKYSCRAPER",
              "INTERSTITIAL", "REWARDED_VIDEO", "NATIVE"
      };
      // Kotlin Lambda subclasses whose super arity (1 or 0) matches the Function type; invoke
      // casts its argument and returns Unit.INSTANCE where there is no result.
      final class ConfigCallback extends Lambda implements Function1 {

        public final void handleConfig(JSONObject cfg) {
          AdmobPlugin.this.readConfig(cfg);
        }

        @Override
        public Object invoke(Object value) {
          JSONObject cfg = (JSONObject)value;
          this.handleConfig(cfg);
          return Unit.INSTANCE;
        }

        ConfigCallback() {
          super(1);
        }

      }

      final class InitCallback extends Lambda implements Function0 {

        public final void handleInitialize() {
          AdmobPlugin.this.initialize();
        }

        @Override
        public Object invoke() {
          this.handleInitialize();
          return Unit.INSTANCE;
        }

        InitCallback() {
          super(0);
        }

      }

      final class AdFactory extends Lambda implements Function1 {

        public final AdResource handle(AdRequest request) {
          return AdmobPlugin.this.createAd(request);
        }

        @Override
        public Object invoke(Object value) {
          AdRequest request = (AdRequest)value;
          return this.handle(request);
        }

        AdFactory() {
          super(1);
        }

      }

      // The backend is registered under the name "admob", and the returned handle is kept for
      // initialize and destory().
      this.backend = sdk.registerAdBackend("admob", adTypes, new ConfigCallback(), new InitCallback(), new AdFactory());
    }

  }

}
