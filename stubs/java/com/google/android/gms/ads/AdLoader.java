// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads. A load is answered on the main looper: an empty unit id fails with
 * ERROR_CODE_INVALID_REQUEST, otherwise a native ad with plain text content goes to the
 * OnUnifiedNativeAdLoadedListener and then onAdLoaded is reported.
 */
public final class AdLoader {

  private final Context context;
  private final String adUnitId;
  private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
  private final AdListener adListener;
  private final Handler handler = new Handler(Looper.getMainLooper());

  private AdLoader(Builder builder) {
    this.context = builder.context;
    this.adUnitId = builder.adUnitId;
    this.nativeListener = builder.nativeListener;
    this.adListener = builder.adListener;
  }

  /**
   * The request is ignored, and every non-empty unit id succeeds with the same fixed ad. The real
   * SDK asks an ad server and can fail, for example with no fill or a network error.
   */
  public void loadAd(AdRequest request) {
    handler.post(() -> {
      if (adUnitId == null || adUnitId.isEmpty()) {
        if (adListener != null) {
          adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
        return;
      }
      if (nativeListener != null) {
        nativeListener.onUnifiedNativeAdLoaded(new PlainNativeAd(context, adListener));
      }
      if (adListener != null) {
        adListener.onAdLoaded();
      }
    });
  }

  public static final class Builder {

    private final Context context;
    private final String adUnitId;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private AdListener adListener;
    private NativeAdOptions nativeAdOptions;

    public Builder(Context context, String adUnitId) {
      this.context = context;
      this.adUnitId = adUnitId;
    }

    public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
      this.nativeListener = listener;
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      this.adListener = listener;
      return this;
    }

    /**
     * The options are stored but never read, while the real SDK applies them to the ads it loads.
     */
    public Builder withNativeAdOptions(NativeAdOptions options) {
      this.nativeAdOptions = options;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(this);
    }
  }

  /**
   * A loaded native ad with plain text assets. Its view reports the impression and clicks here: a
   * click reports clicked and opened and opens a plain dialog (the landing page) whose closing
   * reports closed. Nothing is reported once the ad is destroyed.
   */
  private static final class PlainNativeAd extends UnifiedNativeAd {

    private final Context context;
    private final AdListener listener;
    private final VideoController videoController = new VideoController();
    private final MediaContent mediaContent = new MediaContent() {
    };
    private final NativeAd.Image icon = new NativeAd.Image() {
      @Override
      public Drawable getDrawable() {
        return new ColorDrawable(Color.GRAY);
      }
    };
    private boolean impressionRecorded;
    private boolean destroyed;

    PlainNativeAd(Context context, AdListener listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override
    public String getHeadline() {
      return "Native ad";
    }

    @Override
    public String getBody() {
      return "Plain native ad content";
    }

    @Override
    public String getCallToAction() {
      return "Open";
    }

    @Override
    public NativeAd.Image getIcon() {
      return icon;
    }

    @Override
    public MediaContent getMediaContent() {
      return mediaContent;
    }

    @Override
    public String getPrice() {
      return null;
    }

    @Override
    public String getStore() {
      return null;
    }

    @Override
    public Double getStarRating() {
      return null;
    }

    @Override
    public String getAdvertiser() {
      return "Advertiser";
    }

    @Override
    public VideoController getVideoController() {
      return videoController;
    }

    @Override
    public boolean recordImpression(Bundle impressionData) {
      if (destroyed || impressionRecorded) {
        return false;
      }
      impressionRecorded = true;
      if (listener != null) {
        listener.onAdImpression();
      }
      return true;
    }

    @Override
    public void performClick(Bundle clickData) {
      if (destroyed || listener == null) {
        return;
      }
      listener.onAdClicked();
      // A plain dialog stands in for the advertiser's landing page, which the real SDK opens
      // outside the app.
      Dialog landing = new Dialog(context);
      TextView page = new TextView(context);
      page.setText("Advertiser page");
      landing.setContentView(page);
      landing.setOnDismissListener(d -> {
        if (!destroyed) {
          listener.onAdClosed();
        }
      });
      landing.show();
      listener.onAdOpened();
    }

    @Override
    public void destroy() {
      destroyed = true;
    }
  }
}
