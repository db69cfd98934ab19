// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A full-screen ad. A load is answered on the main looper (empty placement id: INTERNAL_ERROR_CODE).
 * show() puts a plain dialog over the context and reports displayed and the impression; a click
 * on it reports clicked, and closing it reports dismissed.
 */
public class InterstitialAd implements Ad {

  private final Context context;
  private final String placementId;
  private InterstitialAdListener adListener;
  private boolean loaded;
  private boolean destroyed;
  private Dialog dialog;

  public InterstitialAd(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;
  }

  public void setAdListener(InterstitialAdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    LoadAnswer.post(this, placementId, () -> adListener, () -> {
      InterstitialAdListener l = adListener;
      loaded = true;
      if (l != null) {
        l.onAdLoaded(this);
      }
    });
  }

  /** Returns false when there is no loaded ad to show. */
  public boolean show() {
    if (!loaded || destroyed) {
      return false;
    }
    // An interstitial is shown once.
    loaded = false;
    TextView content = new TextView(context);
    content.setText("Interstitial ad");
    content.setOnClickListener(v -> {
      InterstitialAdListener l = adListener;
      if (l != null) {
        l.onAdClicked(this);
      }
    });
    dialog = new Dialog(context);
    dialog.setContentView(content);
    dialog.setOnDismissListener(d -> {
      dialog = null;
      InterstitialAdListener l = adListener;
      if (l != null) {
        l.onInterstitialDismissed(this);
      }
    });
    dialog.show();
    InterstitialAdListener l = adListener;
    if (l != null) {
      l.onInterstitialDisplayed(this);
      l.onLoggingImpression(this);
    }
    return true;
  }

  @Override
  public void destroy() {
    destroyed = true;
    loaded = false;
    Dialog shown = dialog;
    if (shown != null) {
      shown.dismiss();
    }
  }

  @Override
  public boolean isAdInvalidated() {
    return destroyed;
  }
}
