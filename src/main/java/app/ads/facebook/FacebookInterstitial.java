/*
 * Loads a full-screen Audience Network interstitial when constructed and shows it as soon as it
 * loads. Each stage is reported to the AdRequest in order: load success, then show progress of 1.0
 * when displayed, then completion when the user dismisses it. Clicks are forwarded and errors go
 * through the plugin's toSdkError. getView returns the unset view field, so null.
 */
package app.ads.facebook;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class FacebookInterstitial implements AdResource, InterstitialAdListener {
    public final AdPlugin plugin;
    public final AdRequest request;
    public InterstitialAd interstitialAd;
    // Never assigned: an interstitial has no inline view.
    public View view;

    public FacebookInterstitial(AdPlugin mPlugin, AdRequest mReq, String adId) {
        this.plugin = mPlugin;
        this.request = mReq;
        this.interstitialAd = new InterstitialAd(mReq.getAd().getContext(), adId);
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(this);
        }
    }

    @Override
    public void destory() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Nulling the field makes a repeated destory a no-op.
        this.interstitialAd = null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onAdClicked(Ad fbAd) {
        Log.i("FacebookAd", "interstitial: clicked");
        request.setClicked();
    }

    @Override
    public void onAdLoaded(Ad fbAd) {
        Log.i("FacebookAd", "interstitial: loaded");
        // Load success is reported before show is called, so the request sees the loaded state
        // first.
        request.setLoadSuccess();
        // Show the interstitial as soon as it has loaded.
        if (interstitialAd != null) {
            // Skipped when destory has already cleared the field.
            interstitialAd.show();
        }
    }

    @Override
    public void onError(Ad fbAd, AdError err) {
        Log.i("FacebookAd", "onError " + err);
        request.setError(plugin.toSdkError(err));
    }

    @Override
    public void onInterstitialDismissed(Ad fbAd) {
        Log.i("FacebookAd", "dismissed");
        request.setCompleted();
    }

    @Override
    public void onInterstitialDisplayed(Ad fbAd) {
        Log.i("FacebookAd", "displayed");
        // Display alone counts as full progress; completion waits for onInterstitialDismissed.
        request.setShowProgress(1.0);
    }

    @Override
    public void onLoggingImpression(Ad fbAd) {
        Log.i("FacebookAd", "interstitial: impression, isAdInvalidated=" + fbAd.isAdInvalidated());
    }
}
