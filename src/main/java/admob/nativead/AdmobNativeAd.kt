/*
 * Loads one native ad as soon as the object is built, fills an inflated layout with its assets and
 * passes the loader's click, open, close, load and failure callbacks on to the owning request. The
 * constructor starts the load. The loaded-ad listener stores the ad and, for inline or popup view
 * types, calls showAd, which inflates the layout once through createAdView and fills it through
 * bindAdView. Every callback checks the shared destroyed flag: once destory has run, late
 * callbacks only log, and an ad that arrives afterwards is destroyed at once. getView returns null
 * until showAd has run and again after destory.
 */
package admob.nativead

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import cc.evrofen.sdk.Ad
import cc.evrofen.sdk.AdRequest
import cc.evrofen.sdk.AdResource
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdmobNativeAd(plugin: AdmobPlugin, req: AdRequest, adId: String) : AdListener(), AdResource {
    private val plugin: AdmobPlugin
    val request: AdRequest

    /**
     * Holds the most recently loaded ad. A newer load destroys the old one and replaces it, and
     * destory releases and clears it.
     */
    var nativeAd: UnifiedNativeAd? = null

    /**
     * Set only by destory and never cleared, so the object cannot be reused after it is destroyed.
     */
    var destroyed = false
        private set

    /**
     * Inflated lazily on the first showAd and then reused, so a second loaded ad is bound into the
     * same view instead of a new one.
     */
    private var adView: UnifiedNativeAdView? = null

    /**
     * Only logs the end of playback; bindAdView attaches it when the ad has video content.
     */
    class VideoEndCallback : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            Log.i("AdmobAd", "NativeAD: onVideoEnd")
            super.onVideoEnd()
        }
    }

    init {
        this.plugin = plugin
        this.request = req

        Log.i("AdmobAd", "NativeAD: init")

        // Video assets start muted; these options are passed to the loader below.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val options = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        // The loader takes its context from the request's ad, and adId selects the ad unit to
        // load.
        val builder = AdLoader.Builder(req.ad.context, adId)

        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                // An ad can still arrive after destory, so it is released immediately instead of
                // being kept.
                if (destroyed) {
                    ad.destroy()
                    Log.i("AdmobAd", "NativeAD: loaded, but destoried")
                } else {
                    // Only one ad is kept, so the previous one is released before it is replaced.
                    nativeAd?.destroy()

                    Log.i("AdmobAd", "NativeAD: loaded, view=${request.ad.viewType}")

                    nativeAd = ad

                    // For any other view type the ad is only stored and nothing is bound here.
                    when (request.ad.viewType) {
                        Ad.ViewType.Inline, Ad.ViewType.Popup -> showAd()
                        else -> {
                        }
                    }
                }
            }
        })

        // This object is the listener, so the overrides below receive the loader's lifecycle
        // events.
        builder.withAdListener(this)
        builder.withNativeAdOptions(options)

        val adLoader = builder.build()

        // loadAd takes a default request built from the Google SDK's own AdRequest, not the
        // request held in the field.
        adLoader.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())

        Log.i("AdmobAd", "begin load")
    }

    override fun onAdClicked() {
        if (destroyed) {
            Log.i("AdmobAd", "onAdClicked: destoried")
            return
        }
        request.setClicked()
    }

    override fun onAdFailedToLoad(error: Int) {
        if (destroyed) {
            Log.i("AdmobAd", "onAdFailedToLoad: destoried")
            return
        }
        Log.i("AdmobAd", "onAdFailedToLoad: error=" + error)
        // The plugin turns the integer error code into the request's error type.
        request.setError(plugin.toError(error))
    }

    override fun onAdImpression() {
        if (destroyed) {
            Log.i("AdmobAd", "onAdImpression: destoried")
            return
        }
    }

    override fun onAdLoaded() {
        if (destroyed) {
            Log.i("AdmobAd", "onAdLoaded: destoried")
            return
        }

        request.setLoadSuccess()
    }

    override fun onAdOpened() {
        if (destroyed) {
            Log.i("AdmobAd", "onAdOpened: destoried")
            return
        }

        // Opening the ad counts as full progress, 1.0.
        request.setShowProgress(1.0)
    }

    override fun onAdClosed() {
        if (destroyed) {
            Log.i("AdmobAd", "onAdClosed: destoried")
            return
        }

        request.setCompleted()
    }

    /**
     * First registers each asset view by id on the ad view, then fills the views from the ad. A
     * view missing from the layout comes back null and is skipped by the safe calls, and a view of
     * an unexpected type is skipped by the as? casts.
     */
    private fun bindAdView(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(AdmobViewIds.media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById<View>(AdmobViewIds.headline)
        adView.bodyView = adView.findViewById(AdmobViewIds.body)
        adView.callToActionView = adView.findViewById(AdmobViewIds.callToAction)
        adView.iconView = adView.findViewById(AdmobViewIds.icon)
        adView.priceView = adView.findViewById(AdmobViewIds.price)
        adView.starRatingView = adView.findViewById(AdmobViewIds.starRating)
        adView.storeView = adView.findViewById(AdmobViewIds.store)
        adView.advertiserView = adView.findViewById(AdmobViewIds.advertiser)

        (adView.headlineView as? TextView)?.text = ad.headline
        adView.mediaView?.setMediaContent(ad.mediaContent)
        // Optional assets are hidden when the ad doesn't provide them.
        if (ad.body == null) {
            // The body is set to GONE so the layout closes the gap. The call to action, price,
            // store, rating and advertiser below use INVISIBLE instead and keep their space.
            adView.bodyView?.visibility = View.GONE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as? TextView)?.text = ad.body
        }

        if (ad.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as? Button)?.text = ad.callToAction
        }

        if (ad.icon == null) {
            // Like the body, a missing icon is GONE rather than INVISIBLE.
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as? ImageView)?.setImageDrawable(
                ad.icon!!.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }

        if (ad.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as? TextView)?.text = ad.price
        }

        if (ad.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as? TextView)?.text = ad.store
        }

        if (ad.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as? RatingBar)?.rating =
                ad.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (ad.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as? TextView)?.text = ad.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

        // setNativeAd runs only after every asset view has been registered and filled, so the SDK
        // sees the final views for this ad.
        adView.setNativeAd(ad)

        // Get the video controller for the ad.
        val vc: VideoController = ad.videoController

        if (vc.hasVideoContent()) {
            // Listen for the end of the video.
            vc.setVideoLifecycleCallbacks(VideoEndCallback())
        } else {
            Log.i("AdmobAd", "NativeAD: noVideo")
        }
    }

    /**
     * Uses AdmobResources.layoutId unless the request names a view style that plugin.getAdIds maps
     * to a layout id. A style with no entry only logs and keeps the default.
     */
    private fun createAdView(): UnifiedNativeAdView {
        var resId = AdmobResources.layoutId

        request.ad.viewStyle?.let { style ->
            val styleId = plugin.getAdIds()[style]
            if (styleId == null) {
                Log.i("AdmobAd", "NativeAD: style $style not configured")
            } else {
                Log.i("AdmobAd", "NativeAD: style $style found")
                resId = styleId
            }
        }

        // The context must be an Activity, or this cast throws ClassCastException. Inflating with
        // a null parent leaves the view detached until the host adds it.
        return (request.ad.context as Activity).layoutInflater
            .inflate(resId, null) as UnifiedNativeAdView
    }

    /**
     * Called only from the loaded listener after nativeAd has been set, so the !! holds on that
     * path.
     */
    private fun showAd() {
        if (adView == null) {
            Log.i("AdmobAd", "NativeAD: adView Created")
            adView = createAdView()
        }

        bindAdView(nativeAd!!, adView!!)
    }

    override fun getView(): View? = adView

    /**
     * Sets the flag first so any callback during or after teardown is ignored. It then detaches
     * the view from its parent, clears its children and releases the ad.
     */
    override fun destory() {
        Log.i("AdmobAd", "NativeAD: destory")
        destroyed = true

        adView?.let { adView ->
            adView.parent?.let { parent ->
                (parent as ViewGroup).removeView(adView)
            }
            adView.removeAllViews()
        }
        adView = null

        nativeAd?.destroy()
        nativeAd = null
    }
}
