/*
 * Wraps an AdMob banner view as an SDK ad resource and passes its listener events to the one
 * AdRequest it was built for. The constructor creates the view from the request's ad context, sets
 * unit id and size, starts loading, then registers itself as listener. Load success, click and
 * failure update the request; failures go through the plugin's toError. After destory() the flag
 * is set, the listener is detached and the view destroyed, so late callbacks only log.
 */
package admob.nativead;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdmobBanner extends AdListener implements AdResource {

  public AdView adView;

  public final View view;

  public final AdmobPlugin plugin;

  public final AdRequest request;

  /**
   * Set once by destory() and never cleared; every callback checks it before touching the request.
   */
  public boolean destroyed;

  @Override
  public void onAdClicked() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdClicked: destoreid");
    } else {
      this.request.setClicked();
    }
  }

  @Override
  public void onAdFailedToLoad(int error) {
    if (destroyed) {
      Log.i("AdmobAd", "onAdFailedToLoad " + error + ": destoried");
    } else {
      // The AdMob code is turned into an SDK Error, e.g. 2 becomes BackendNetwork
      // "ERROR_CODE_NETWORK_ERROR".
      this.request.setError(this.plugin.toError(error));
    }
  }

  @Override
  public void onAdImpression() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdImpression: destoried");
    }
  }

  @Override
  public void onAdLoaded() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdLoaded: destoried");
    } else {
      this.request.setLoadSuccess();
    }
  }

  @Override
  public void onAdOpened() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdOpened: destoried");
    }
  }

  @Override
  public View getView() {
    return this.view;
  }

  @Override
  public void destory() {
    this.destroyed = true;
    AdView bannerView = this.adView;
    if (bannerView != null) {
      bannerView.setAdListener(null);
    }

    bannerView = this.adView;
    if (bannerView != null) {
      bannerView.destroy();
    }

    // Only adView is cleared; the final view field still holds the destroyed banner.
    this.adView = null;
  }

  @Override
  public void onAdClosed() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdClosed: destoried");
    }
  }

  public AdmobBanner(AdmobPlugin plugin, AdRequest request, String adId, AdSize adSize) {
    super();
    this.plugin = plugin;
    this.request = request;
    AdView createdView = new AdView(this.request.getAd().getContext());
    this.adView = createdView;
    if (this.adView != null) {
      createdView.setAdUnitId(adId);
    }

    AdView bannerView = this.adView;
    if (bannerView != null) {
      bannerView.setAdSize(adSize);
    }

    bannerView = this.adView;
    if (bannerView != null) {
      bannerView.loadAd(this.plugin.createAdRequest());
    }

    bannerView = this.adView;
    if (bannerView != null) {
      bannerView.setAdListener(this);
    }

    // Captured once, so getView keeps returning this view even after destory() has nulled adView.
    this.view = this.adView;
  }

}
