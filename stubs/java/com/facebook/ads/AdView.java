// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner. A load is answered on the main looper: an empty placement id fails with
 * INTERNAL_ERROR_CODE, otherwise the banner shows a plain text view and reports loaded and then
 * its impression; a click on it reports clicked.
 */
public class AdView extends RelativeLayout implements Ad {

  private final String placementId;
  private final AdSize adSize;
  private AdListener adListener;
  private boolean destroyed;

  public AdView(Context context, String placementId, AdSize adSize) {
    super(context);
    this.placementId = placementId;
    this.adSize = adSize;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    LoadAnswer.post(this, placementId, () -> adListener, () -> {
      float density = getResources().getDisplayMetrics().density;
      TextView content = new TextView(getContext());
      content.setText("Ad");
      content.setGravity(Gravity.CENTER);
      content.setOnClickListener(v -> {
        AdListener l = adListener;
        if (!destroyed && l != null) {
          l.onAdClicked(this);
        }
      });
      removeAllViews();
      addView(content, new RelativeLayout.LayoutParams(
          adSize.width > 0 ? Math.round(adSize.width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
          Math.round(adSize.height * density)));
      AdListener l = adListener;
      if (l != null) {
        l.onAdLoaded(this);
      }
      // The impression is reported at once, whether or not the banner is on screen, while the SDK
      // waits until it is visible.
      l = adListener;
      if (!destroyed && l != null) {
        l.onLoggingImpression(this);
      }
    });
  }

  @Override
  public void destroy() {
    destroyed = true;
    removeAllViews();
  }

  @Override
  public boolean isAdInvalidated() {
    return destroyed;
  }
}
