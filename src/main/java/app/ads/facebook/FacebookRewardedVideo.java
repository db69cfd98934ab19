/*
 * Loads an Audience Network rewarded video when constructed and reports its lifecycle to the
 * AdRequest. That covers load success, clicks, show progress of 1.0 when the video finishes,
 * completion when it is closed, and errors mapped through the plugin's toSdkError. Unlike the
 * interstitial, loading does not show the ad here. getView returns the unset view field, so null.
 */
package app.ads.facebook;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public final class FacebookRewardedVideo implements AdResource, RewardedVideoAdListener {
    public final AdPlugin plugin;
    public final AdRequest request;
    public RewardedVideoAd rewardedVideoAd;
    // Never assigned: a rewarded video has no inline view.
    public View view;

    public FacebookRewardedVideo(AdPlugin mPlugin, AdRequest mReq, String adId) {
        this.plugin = mPlugin;
        this.request = mReq;
        this.rewardedVideoAd = new RewardedVideoAd(mReq.getAd().getContext(), adId);
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.loadAd();
        }
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.setAdListener(this);
        }
    }

    @Override
    public void destory() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setAdListener(null);
        }
        RewardedVideoAd rewardedVideoAd = this.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        // Nulling the field makes a repeated destory a no-op.
        this.rewardedVideoAd = null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onAdClicked(Ad fbAd) {
        Log.i("FacebookAd", "onAdClicked");
        request.setClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("FacebookAd", "onAdLoaded");
        // Only reports the load; this class makes no show call.
        request.setLoadSuccess();
    }

    @Override
    public void onError(Ad fbAd, AdError err) {
        Log.i("FacebookAd", "onError: " + err);
        request.setError(plugin.toSdkError(err));
    }

    @Override
    public void onLoggingImpression(Ad fbAd) {
        Log.i("FacebookAd", "onLoggingImpression: isAdInvalidated="+fbAd.isAdInvalidated());
    }

    @Override
    public void onRewardedVideoClosed() {
        Log.i("FacebookAd", "onRewardedVideoClosed");
        request.setCompleted();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("FacebookAd", "onRewardedVideoCompleted");
        // Progress 1.0 comes only from the library's completion callback, while setCompleted is
        // sent separately from onRewardedVideoClosed.
        request.setShowProgress(1.0);
    }
}
