package cc.evrofen.sdk.flutter.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cc.evrofen.sdk.Ad
import cc.evrofen.sdk.Sdk
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

/**
 * The `ad_view` platform view: wraps the ad at the given native pointer and shows its resource
 * view in a container; a resource without a view yet is shown once the ad reports loaded.
 */
class AdView(context: Context, viewId: Int, messenger: BinaryMessenger, nativeAdIndex: Long) : PlatformView {

    private val container = FrameLayout(context)
    /**
     * This throws NullPointerException if the SDK has no instance yet, so the view must be created
     * after the SDK.
     */
    private val ad = Ad(Sdk.getInstance()!!.nativeHandle, nativeAdIndex, context)
    private var disposed = false

    init {
        // When the resource has no view yet, showing waits for the loaded callback.
        if (!showResource(ad)) {
            ad.onLoaded { showResource(it) }
        }
    }

    private fun showResource(loaded: Ad): Boolean {
        if (disposed) {
            // After dispose this reports shown, so a late load adds nothing to the emptied
            // container.
            return true
        }
        val view: View = loaded.resource?.view ?: return false
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return true
    }

    override fun getView(): View = container

    override fun dispose() {
        // This is set before clearing, so a later onLoaded callback does nothing.
        disposed = true
        container.removeAllViews()
    }
}
