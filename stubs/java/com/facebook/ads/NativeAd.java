// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad. A load is answered on the main looper: an empty placement id fails with
 * INTERNAL_ERROR_CODE, otherwise the ad gets plain text assets and reports its media downloaded,
 * then loaded. registerViewForInteraction fills the media and icon views, reports the impression
 * and makes the given views report clicks; unregisterView undoes the clicks.
 */
public class NativeAd implements Ad {

  private final String placementId;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<View> clickableViews = new ArrayList<>();
  private NativeAdListener adListener;
  private boolean loaded;
  private boolean destroyed;
  private boolean impressionLogged;

  /**
   * The context is not kept in this stub, unlike the SDK, which uses it.
   */
  public NativeAd(Context context, String placementId) {
    this.placementId = placementId;
  }

  public void setAdListener(NativeAdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    LoadAnswer.post(this, placementId, () -> adListener, () -> {
      NativeAdListener l = adListener;
      loaded = true;
      if (l != null) {
        l.onMediaDownloaded(this);
      }
      l = adListener;
      if (!destroyed && l != null) {
        l.onAdLoaded(this);
      }
    });
  }

  public String getAdvertiserName() {
    return loaded ? "Advertiser" : null;
  }

  public String getAdBodyText() {
    return loaded ? "Plain native ad content" : null;
  }

  public String getAdSocialContext() {
    return loaded ? "Social context" : null;
  }

  public String getSponsoredTranslation() {
    return "Sponsored";
  }

  public boolean hasCallToAction() {
    return loaded;
  }

  public String getAdCallToAction() {
    return loaded ? "Open" : null;
  }

  public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
      List<View> clickViews) {
    if (!loaded || destroyed) {
      return;
    }
    if (mediaView != null) {
      mediaView.setBackgroundColor(Color.LTGRAY);
      mediaView.setMinimumHeight(Math.round(120 * mediaView.getResources().getDisplayMetrics().density));
    }
    if (adIconView != null) {
      adIconView.setBackgroundColor(Color.GRAY);
    }
    for (View clickView : clickViews) {
      clickView.setOnClickListener(v -> {
        NativeAdListener l = adListener;
        if (!destroyed && l != null) {
          l.onAdClicked(this);
        }
      });
      clickableViews.add(clickView);
    }
    // Reported once after registering, whether or not the views are on screen, while the SDK waits
    // until the ad is visible.
    handler.post(() -> {
      NativeAdListener l = adListener;
      if (!destroyed && !impressionLogged && l != null) {
        impressionLogged = true;
        l.onLoggingImpression(this);
      }
    });
  }

  public void unregisterView() {
    for (View clickView : clickableViews) {
      clickView.setOnClickListener(null);
    }
    clickableViews.clear();
  }

  @Override
  public void destroy() {
    destroyed = true;
    unregisterView();
  }

  @Override
  public boolean isAdInvalidated() {
    return destroyed;
  }
}
