// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

/** A loaded native ad: its assets, and the impression and click that its view reports. */
public abstract class UnifiedNativeAd {

  public UnifiedNativeAd() {
  }

  public abstract String getHeadline();

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract NativeAd.Image getIcon();

  public abstract MediaContent getMediaContent();

  public abstract String getPrice();

  public abstract String getStore();

  public abstract Double getStarRating();

  public abstract String getAdvertiser();

  public abstract VideoController getVideoController();

  /** Called by UnifiedNativeAdView once the ad is bound to it. */
  public abstract boolean recordImpression(Bundle impressionData);

  /** Called by UnifiedNativeAdView when one of its asset views is clicked. */
  public abstract void performClick(Bundle clickData);

  public abstract void destroy();

  public interface OnUnifiedNativeAdLoadedListener {

    void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
  }
}
