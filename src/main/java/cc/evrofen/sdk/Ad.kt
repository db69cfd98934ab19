/*
 * Wraps a native ad object that is identified by an engine handle and an ad handle. Every accessor
 * and action forwards to a private native function, but only while the ad handle is nonzero. Once
 * the handle is zeroed, getters return null (or 0.0) and actions do nothing. Native setup runs
 * right away in init. Listeners are wrapped in Callback objects so native code can call back into
 * Kotlin.
 */
package cc.evrofen.sdk

import android.content.Context
import androidx.annotation.Keep

@Keep
data class Ad(
    internal val _android_engine: Long,
    internal var _ad: Long,
    val context: Context
) {
    @Keep
    enum class ViewType {
        Inline,
        Popup,
    }

    @Keep
    enum class State {
        Init, // 初始化中
        Loading, // 加载广告中
        Showing, // 展示广告中（可点击）

        Success, // 广告展示成功
        Error, // 广告加载或展示失败
    }

    /**
     * Pairs a listener with its Ad, so the native side can call the argument-less invoke() and the
     * listener still receives the owning Ad.
     */
    class Callback(_cb: (Ad) -> Unit, _ad: Ad) {
        val callback: (Ad) -> Unit = _cb
        val owner: Ad = _ad

        @Keep
        fun invoke() {
            callback(owner)
        }
    }

    init {
        setContext(_android_engine, _ad)
    }

    fun show() {
        if (_ad != 0L) {
            return show(_android_engine, _ad)
        }
    }

    val ptr: Long get() = _ad

    /**
     * Releases the native ad and then zeroes the handle, so repeated calls and all later getters
     * become no-ops.
     */
    fun destory() {
        if (_ad != 0L) {
            destory(_android_engine, _ad)
            _ad = 0L
        }
    }

    /**
     * Zeroes the handle without calling the native destory, so nothing is released on the native
     * side by this call.
     */
    @Keep
    fun clearAd() {
        _ad = 0L
    }

    /**
     * Returns this so calls can be chained. When the handle is already zero, the listener is
     * dropped silently and never fires.
     */
    fun onLoaded(cb: (Ad) -> Unit): Ad {
        if (_ad != 0L) {
            setOnLoaded(_android_engine, _ad, Callback(cb, this))
        }
        return this
    }

    fun onComplete(cb: (Ad) -> Unit): Ad {
        if (_ad != 0L) {
            setOnComplete(_android_engine, _ad, Callback(cb, this))
        }
        return this
    }

    fun cancel(reason: String?) {
        if (_ad != 0L) {
            cancel(_android_engine, _ad, reason)
        }
    }

    val resource: AdResource?
        get() {
            if (_ad == 0L) {
                return null
            }
            return getResource(_android_engine, _ad)
        }
    val viewType: ViewType?
        get() {
            if (_ad == 0L) {
                return null
            }
            return getViewType(_android_engine, _ad)
        }
    /**
     * Stored only on the Kotlin side; none of the native calls in this class receive it.
     */
    var mViewStyle: String? = null
    fun viewStyle(style: String?): Ad {
        mViewStyle = style
        return this
    }
    val viewStyle: String? get() = mViewStyle
    val error: Error?
        get() {
            if (_ad == 0L) {
                return null
            }
            return getError(_android_engine, _ad)
        }
    val state: State?
        get() {
            if (_ad == 0L) {
                return null
            }
            return getState(_android_engine, _ad)
        }
    /**
     * Yields 0.0 rather than null once the handle is cleared, so callers cannot tell a cleared ad
     * from one with no progress.
     */
    val showProgress: Double get() {
        if (_ad == 0L) {
            return 0.0
        }
        return getShowProgress(_android_engine, _ad)
    }
    /**
     * Both flags are false after the handle is cleared, because state is then null.
     */
    val loading: Boolean get() = state == State.Loading
    val showing: Boolean get() = state == State.Showing
    /**
     * True for either outcome, success or failure; a null state from a cleared handle gives false.
     */
    val completed: Boolean get() = when (state) {
        State.Success, State.Error -> true
        else -> false
    }

    private external fun getShowProgress(engine: Long, ad: Long): Double
    private external fun getResource(engine: Long, ad: Long): AdResource
    private external fun getViewType(engine: Long, ad: Long): ViewType
    private external fun getError(engine: Long, ad: Long): Error
    private external fun getState(engine: Long, ad: Long): State
    private external fun setOnLoaded(engine: Long, ad: Long, cb: Callback?)
    private external fun setOnComplete(engine: Long, ad: Long, cb: Callback?)
    private external fun setContext(engine: Long, ad: Long)
    private external fun cancel(engine: Long, ad: Long, reason: String?)
    private external fun show(engine: Long, ad: Long)
    private external fun destory(engine: Long, ad: Long)
}
