package admob.nativead;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import d.c.b.d.a.e0.b_2;
import d.c.b.d.a.e0.c_2;
import d.c.b.d.a.e0.d_2;
import d.c.b.d.a.o;

public final class AdmobRewardedVideo implements AdResource, d_2 {

  public c_2 rewardedVideo;

  public View view;

  public final AdmobPlugin plugin;

  public final AdRequest request;

  public boolean destroyed;

  @Override
  public void I() {
    // Callbacks after destory only log; live callbacks update the request only for close, load,
    // reward and load failure.
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoStarted: destoried");
    }
  }

  @Override
  public void P0() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdClosed: destoried");
    } else {
      this.request.setCompleted();
    }
  }

  @Override
  public void R0() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdOpened: destoried");
    }
  }

  @Override
  public void U0() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdLoaded: destoried");
    } else {
      // Load success is reported, then the video is shown at once.
      this.request.setLoadSuccess();
      c_2 videoAd = this.rewardedVideo;
      if (videoAd != null) {
         videoAd.show();
      }
    }

  }

  @Override
  public void V0(b_2 reward) {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewarded: " + reward + ": destoried");
    } else {
      // Full progress is set when the reward is granted, not when the video starts or completes.
      this.request.setShowProgress(1.0D);
    }

  }

  @Override
  public View getView() {
    return this.view;
  }

  @Override
  public void l0(int error) {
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
  public void t0() {
    if (this.destroyed) {
      Log.i("AdmobAd", "onRewardedVideoAdLeftApplication: destoried");
    }

  }

  @Override
  public void destory() {
    this.destroyed = true;
    c_2 videoAd = this.rewardedVideo;
    if (videoAd != null) {
      // The listener is cleared before the second call on the video so no callback reaches a
      // destroyed resource.
      videoAd.c(null);
    }

    videoAd = this.rewardedVideo;
    if (videoAd != null) {
      videoAd.b(this.request.getAd().getContext());
    }

    // Dropping the reference makes later destory calls skip both steps.
    this.rewardedVideo = null;
  }

  public AdmobRewardedVideo(AdmobPlugin plugin, AdRequest request, String adId) {
    super();
    this.plugin = plugin;
    this.request = request;
    // The video object comes from o.a with the ad's context and may be null; every later use is
    // null-checked.
    this.rewardedVideo = o.a(this.request.getAd().getContext());
    c_2 videoAd = this.rewardedVideo;
    if (videoAd != null) {
      // Loading starts before the listener is attached.
      videoAd.a(adId, this.plugin.createAdRequest());
    }

    videoAd = this.rewardedVideo;
    if (videoAd != null) {
      videoAd.c(this);
    }

  }

}
