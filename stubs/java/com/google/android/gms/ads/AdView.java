// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. A load is answered on the main looper: an empty unit id (or no size) fails with
 * ERROR_CODE_INVALID_REQUEST, otherwise the banner shows a plain text view. A click on it reports
 * clicked and opened and opens a plain dialog (the landing page); closing that reports closed.
 */
public final class AdView extends FrameLayout {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private String adUnitId;
  private AdSize adSize;
  private AdListener adListener;
  private boolean destroyed;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  /** The size set, as the SDK's own getter gives it (for tests). */
  public AdSize getAdSize() {
    return adSize;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    final String unitId = adUnitId;
    final AdSize size = adSize;
    handler.post(() -> {
      if (destroyed) {
        return;
      }
      // The SDK throws IllegalStateException from loadAd when the size or unit id was never set;
      // this stub reports a failed load instead.
      if (unitId == null || unitId.isEmpty() || size == null) {
        AdListener l = adListener;
        if (l != null) {
          l.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
        return;
      }
      TextView content = new TextView(getContext());
      content.setText("Ad");
      content.setGravity(Gravity.CENTER);
      content.setOnClickListener(v -> onClick());
      removeAllViews();
      addView(content, new FrameLayout.LayoutParams(toPixels(size.width, ViewGroup.LayoutParams.MATCH_PARENT),
          toPixels(size.height, toPixels(50, 0))));
      AdListener l = adListener;
      if (l != null) {
        l.onAdLoaded();
      }
    });
  }

  public void destroy() {
    destroyed = true;
    removeAllViews();
  }

  private void onClick() {
    AdListener l = adListener;
    if (destroyed || l == null) {
      return;
    }
    l.onAdClicked();
    Dialog landing = new Dialog(getContext());
    TextView page = new TextView(getContext());
    page.setText("Advertiser page");
    landing.setContentView(page);
    landing.setOnDismissListener(d -> {
      AdListener closed = adListener;
      if (!destroyed && closed != null) {
        closed.onAdClosed();
      }
    });
    landing.show();
    l.onAdOpened();
  }

  private int toPixels(int dp, int otherwise) {
    if (dp <= 0) {
      return otherwise;
    }
    return Math.round(dp * getResources().getDisplayMetrics().density);
  }
}
