// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;

/**
 * A rewarded video. A load is answered on the main looper: an empty placement id fails with
 * INTERNAL_ERROR_CODE, otherwise it reports loaded. (The app does not show it.)
 */
public class RewardedVideoAd implements Ad {

  private final String placementId;
  private RewardedVideoAdListener adListener;
  private boolean destroyed;

  /**
   * The context is ignored in this stub, unlike the SDK, which uses it.
   */
  public RewardedVideoAd(Context context, String placementId) {
    this.placementId = placementId;
  }

  public void setAdListener(RewardedVideoAdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    LoadAnswer.post(this, placementId, () -> adListener, () -> {
      RewardedVideoAdListener l = adListener;
      if (l != null) {
        l.onAdLoaded(this);
      }
    });
  }

  @Override
  public void destroy() {
    destroyed = true;
  }

  @Override
  public boolean isAdInvalidated() {
    return destroyed;
  }
}
