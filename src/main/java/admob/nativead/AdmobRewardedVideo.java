/*
 * Loads an AdMob rewarded video for one AdRequest, shows it once loaded, and reports the outcome
 * to the request. The constructor gets the video instance from MobileAds for the ad's context,
 * starts loading with the unit id, then sets itself as listener. Load marks success and shows; a
 * granted reward reports full progress; close marks completion; failures go through the plugin's
 * toError. destory() sets the flag, detaches the listener, destroys the instance with the same
 * context and drops it, so later callbacks only log. The view field is never assigned, so getView
 * returns null.
 */
package admob.nativead;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class AdmobRewardedVideo implements AdResource, RewardedVideoAdListener {

  public RewardedVideoAd rewardedVideo;

  public View view;

  public final AdmobPlugin plugin;

  public final AdRequest request;

  public boolean destroyed;

  @Override
  public void onRewardedVideoStarted() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoStarted: destoried");
    }
  }

  @Override
  public void onRewardedVideoAdClosed() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdClosed: destoried");
    } else {
      this.request.setCompleted();
    }
  }

  @Override
  public void onRewardedVideoAdOpened() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdOpened: destoried");
    }
  }

  @Override
  public void onRewardedVideoAdLoaded() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdLoaded: destoried");
    } else {
      this.request.setLoadSuccess();
      RewardedVideoAd videoAd = this.rewardedVideo;
      if (videoAd != null) {
         // Shown right after load success is reported, with no separate show request from the
         // caller.
         videoAd.show();
      }
    }

  }

  @Override
  public void onRewarded(RewardItem reward) {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewarded: " + reward + ": destoried");
    } else {
      // Progress reaches 1.0 only when a reward is granted; a video closed before that still marks
      // completion via onRewardedVideoAdClosed but never reports progress.
      this.request.setShowProgress(1.0D);
    }

  }

  @Override
  public View getView() {
    return this.view;
  }

  @Override
  public void onRewardedVideoAdFailedToLoad(int error) {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdFailedToLoad: " + error + ": destoried");
    } else {
      this.request.setError(this.plugin.toError(error));
    }

  }

  @Override
  public void onRewardedVideoCompleted() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoCompleted: destoreid");
    }

  }

  @Override
  public void onRewardedVideoAdLeftApplication() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdLeftApplication: destoried");
    }

  }

  @Override
  public void destory() {
    this.destroyed = true;
    RewardedVideoAd videoAd = this.rewardedVideo;
    if (videoAd != null) {
      videoAd.setRewardedVideoAdListener(null);
    }

    videoAd = this.rewardedVideo;
    if (videoAd != null) {
      // destroy takes a context, and the request's ad context is passed, the same one used to
      // obtain the instance.
      videoAd.destroy(this.request.getAd().getContext());
    }

    this.rewardedVideo = null;
  }

  public AdmobRewardedVideo(AdmobPlugin plugin, AdRequest request, String adId) {
    super();
    this.plugin = plugin;
    this.request = request;
    // The video object comes from MobileAds with the ad's context, may be null; every later use is
    // null-checked.
    this.rewardedVideo = MobileAds.getRewardedVideoAdInstance(this.request.getAd().getContext());
    RewardedVideoAd videoAd = this.rewardedVideo;
    if (videoAd != null) {
      videoAd.loadAd(adId, this.plugin.createAdRequest());
    }

    videoAd = this.rewardedVideo;
    if (videoAd != null) {
      videoAd.setRewardedVideoAdListener(this);
    }

  }

}
