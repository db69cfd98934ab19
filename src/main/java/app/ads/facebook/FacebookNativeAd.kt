/*
 * Loads a Facebook native ad as soon as the object is built and, once it loads, shows the ad
 * inside an alert dialog, reporting each stage to the request. The class is its own
 * NativeAdListener: onAdLoaded marks the request as loaded and builds the dialog, onError forwards
 * a converted error, and onAdClicked records a click. Closing the dialog completes the request
 * with progress 1.0. getView returns null, so the ad appears only in the dialog.
 */
package app.ads.facebook

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import app.res.ids.AdViewIds
import app.res.ids.ResourceIds

import cc.evrofen.sdk.AdRequest
import cc.evrofen.sdk.AdResource

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener

class FacebookNativeAd(val plugin: AdPlugin, val request: AdRequest, adId: String) : AdResource, NativeAdListener {

    /**
     * Both buttons do nothing themselves, but an AlertDialog button still closes the dialog, and
     * that fires the dismiss listener that completes the request.
     */
    private object PositiveNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object NegativeNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private var dialog: Dialog? = null
    private var nativeAd: NativeAd? = null
    override fun getView(): View? = null

    init {
        // Loading starts as soon as the object exists, so the listener is set first to be in
        // place before any callback is delivered.
        nativeAd = NativeAd(request.ad.context, adId)
        nativeAd?.setAdListener(this)
        nativeAd?.loadAd()
    }

    private fun showDialog() {
        val context = request.ad.context
        val inflater = LayoutInflater.from(context)

        val contentView = inflater.inflate(ResourceIds.nativeAdDialog, null)
        dialog = AlertDialog.Builder(context)
            .setView(contentView)
            .setPositiveButton(android.R.string.ok, PositiveNoOpListener)
            .setNegativeButton(android.R.string.cancel, NegativeNoOpListener)
            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                // Dismissal is the only place in this class that completes the request, whether it
                // comes from a button, the back key, or destory calling dismiss.
                override fun onDismiss(dialog: DialogInterface?) {
                    request.setShowProgress(1.0)
                    request.setCompleted()
                }
            })
            .create()


        // The cast requires the dialog layout's adLayout view to be a NativeAdLayout; any other
        // type throws from inside onAdLoaded.
        val layout = contentView.findViewById<View>(AdViewIds.adLayout) as NativeAdLayout
        // Inflated with attachToRoot false and then added by hand, so adView refers to the ad unit
        // itself and not to its parent layout.
        val adView = inflater.inflate(ResourceIds.nativeAdUnit, layout, false)
        layout.addView(adView)

        val container = adView.findViewById<View>(AdViewIds.adOptionsContainer) as ViewGroup
        // Clearing first leaves exactly one AdOptionsView at index 0.
        container.removeAllViews()
        val adOptionsView = AdOptionsView(request.ad.context, nativeAd, layout)
        container.addView(adOptionsView, 0)

        val clickableViews = ArrayList<View>()

        val advertiseText = adView.findViewById<View>(AdViewIds.advertiserName) as TextView
        advertiseText.setText(nativeAd?.getAdvertiserName())

        val adBodyText = adView.findViewById<View>(AdViewIds.bodyText) as TextView
        adBodyText.setText(nativeAd?.getAdBodyText())

        val adSocialContext = adView.findViewById<View>(AdViewIds.socialContext) as TextView
        adSocialContext.setText(nativeAd?.getAdSocialContext())

        val sponsoredLabel = adView.findViewById<View>(AdViewIds.sponsored) as TextView
        sponsoredLabel.setText(nativeAd?.getSponsoredTranslation())

        val adCallToAction = adView.findViewById<View>(AdViewIds.callToAction) as Button
        // INVISIBLE keeps the button's space in the layout, and the button is still added to
        // clickableViews when it is hidden.
        adCallToAction.visibility = if (nativeAd?.hasCallToAction() == true) View.VISIBLE else View.INVISIBLE
        // Falls back to an empty label when the ad or its call-to-action text is null.
        adCallToAction.setText(nativeAd?.getAdCallToAction() ?: "")
        clickableViews.add(adCallToAction)

        val adIcon = adView.findViewById<View>(AdViewIds.icon) as AdIconView
        clickableViews.add(adIcon)

        val adMedia = adView.findViewById<View>(AdViewIds.media) as MediaView

        // Any earlier registration is dropped before this adView is bound; the icon and
        // call-to-action button are the tracked click targets, and their clicks arrive in
        // onAdClicked.
        nativeAd?.unregisterView()
        nativeAd?.registerViewForInteraction(adView, adMedia, adIcon, clickableViews)

        // Shown only after every view is filled and registered.
        dialog?.show()
    }

    /**
     * Dismissing an open dialog runs its onDismiss, so destroying also marks the request
     * completed; the listener is cleared before destroy so later callbacks do not reach this
     * object.
     */
    override fun destory() {
        dialog?.dismiss()
        dialog = null

        nativeAd?.setAdListener(null)
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun onAdClicked(ad: Ad) {
        Log.i("FacebookAd", "native: clicked")
        request.setClicked()
    }

    override fun onAdLoaded(ad: Ad) {
        Log.i("FacebookAd", "onAdLoaded")
        request.setLoadSuccess()
        showDialog()
    }

    override fun onError(ad: Ad, error: AdError) {
        Log.i("FacebookAd", "onError $error")
        // No dialog is built on this path.
        request.setError(plugin.toSdkError(error))
    }

    /**
     * Impression and media callbacks only log.
     */
    override fun onLoggingImpression(ad: Ad) {
        Log.i("FacebookAd", "onLoggingImpression")
    }

    override fun onMediaDownloaded(ad: Ad) {
        Log.i("FacebookAd", "onMediaDownloaded")
    }
}
