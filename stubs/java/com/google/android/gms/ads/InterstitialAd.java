// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

/**
 * A full-screen ad. A load is answered on the main looper (empty unit id: ERROR_CODE_INVALID_REQUEST).
 * show() puts a plain dialog over the context and reports opened; closing the dialog reports closed.
 */
public final class InterstitialAd {

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
    this.context = context;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    final String unitId = adUnitId;
    handler.post(() -> {
      AdListener l = adListener;
      // An unset unit id fails through the listener here; the SDK throws IllegalStateException
      // from loadAd instead.
      if (unitId == null || unitId.isEmpty()) {
        if (l != null) {
          l.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
        return;
      }
      loaded = true;
      if (l != null) {
        l.onAdLoaded();
      }
    });
  }

  public void show() {
    if (!loaded) {
      Log.w("Ads", "The interstitial has not loaded.");
      return;
    }
    // An interstitial is shown once.
    loaded = false;
    TextView content = new TextView(context);
    content.setText("Interstitial ad");
    content.setOnClickListener(v -> {
      AdListener l = adListener;
      if (l != null) {
        l.onAdClicked();
      }
    });
    Dialog dialog = new Dialog(context);
    dialog.setContentView(content);
    dialog.setOnDismissListener(d -> {
      AdListener l = adListener;
      if (l != null) {
        l.onAdClosed();
      }
    });
    dialog.show();
    AdListener l = adListener;
    if (l != null) {
      l.onAdOpened();
    }
  }
}
