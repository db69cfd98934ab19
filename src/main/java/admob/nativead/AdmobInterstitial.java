/*
 * Loads an AdMob interstitial for one AdRequest, shows it as soon as it loads, and reports its
 * lifecycle to the request. The constructor creates the ad from the request's ad context, sets the
 * unit id, starts loading and registers itself as listener. Load marks success and shows the ad;
 * open reports full progress; close marks completion; failures are mapped by the plugin's toError.
 * destory() sets the flag, detaches the listener and drops the ad, after which callbacks only log.
 * The view field is never assigned here, so getView returns null.
 */
package admob.nativead;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class AdmobInterstitial extends AdListener implements AdResource {

  public InterstitialAd interstitial;

  public View view;

  public final AdmobPlugin plugin;

  public final AdRequest request;

  public boolean destroyed;

  @Override
  public void onAdClicked() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdClicked: destoried");
    } else {
      this.request.setClicked();
    }
  }

  @Override
  public void onAdFailedToLoad(int error) {
    if (destroyed) {
      Log.i("AdmobAd", "onAdFailedToLoad: error=" + error + ", destoried");
    } else {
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
      InterstitialAd interstitialAd = this.interstitial;
      if (interstitialAd != null) {
        // Shown right after load is reported, so the caller never triggers display itself.
        interstitialAd.show();
      }
    }
  }

  @Override
  public void onAdOpened() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdOpened: destoried");
    } else {
      // Progress jumps straight to 1.0 on open; no partial values are reported.
      this.request.setShowProgress(1.0D);
    }
  }

  @Override
  public View getView() {
    return this.view;
  }

  @Override
  public void destory() {
    this.destroyed = true;
    InterstitialAd interstitialAd = this.interstitial;
    if (interstitialAd != null) {
      interstitialAd.setAdListener(null);
    }

    // Unlike the banner, no destroy call is made; the ad is only detached and dropped.
    this.interstitial = null;
  }

  @Override
  public void onAdClosed() {
    if (destroyed) {
      Log.i("AdmobAd", "onAdClosed: destoried");
    } else {
      this.request.setCompleted();
    }
  }

  public AdmobInterstitial(AdmobPlugin plugin, AdRequest request, String adId) {
    super();
    this.plugin = plugin;
    this.request = request;
    InterstitialAd interstitialAd = new InterstitialAd(request.getAd().getContext());
    this.interstitial = interstitialAd;
    if (this.interstitial != null) {
      interstitialAd.setAdUnitId(adId);
    }

    interstitialAd = this.interstitial;
    if (interstitialAd != null) {
      interstitialAd.loadAd(this.plugin.createAdRequest());
    }

    interstitialAd = this.interstitial;
    if (interstitialAd != null) {
      interstitialAd.setAdListener(this);
    }

  }

}
