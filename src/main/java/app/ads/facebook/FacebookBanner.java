/*
 * Wraps an Audience Network banner of a given size as an SDK ad resource. The constructor builds
 * the AdView in the request's ad context and starts loading it, and the listener methods forward
 * load success, clicks and mapped errors to the AdRequest. getView hands the AdView to the host
 * for placement, and destory detaches the listener and destroys it.
 */
package app.ads.facebook;

import android.util.Log;
import android.view.View;

import cc.evrofen.sdk.AdRequest;
import cc.evrofen.sdk.AdResource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public final class FacebookBanner implements AdResource, AdListener {
    public final AdPlugin plugin;
    public final View view;
    public AdView bannerAd;
    public final AdRequest request;

    public FacebookBanner(AdPlugin mPlugin, AdRequest mReq, String adId, AdSize adSize) {
        this.plugin = mPlugin;
        this.request = mReq;
        this.bannerAd = new AdView(mReq.getAd().getContext(), adId, adSize);

        if (this.bannerAd != null) {
            this.bannerAd.loadAd();
        }
        if (this.bannerAd != null) {
            this.bannerAd.setAdListener(this);
        }

        // view is final, so it keeps pointing at this AdView even after destory clears bannerAd.
        this.view = this.bannerAd;
    }

    @Override
    public void destory() {
        if (bannerAd != null) {
            bannerAd.setAdListener(null);
        }
        AdView adView = this.bannerAd;
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the field makes a repeated destory a no-op.
        this.bannerAd = null;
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
        request.setLoadSuccess();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("FacebookAd", "onError " + adError);
        request.setError(plugin.toSdkError(adError));
    }

    @Override
    public void onLoggingImpression(Ad fbAd) {
        Log.i("FacebookAd", "onLoggingImpression");
    }
}
