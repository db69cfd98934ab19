package app.log.firebase

import android.content.Context
import android.os.Bundle
import android.util.Log

import app.SdkComponent

import cc.evrofen.sdk.Error
import cc.evrofen.sdk.ExternalLogger
import cc.evrofen.sdk.Sdk

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace

import org.json.JSONObject

import java.util.Locale

/**
 * Registers the SDK's external logger "firebase": events, the user id and user properties go to
 * Firebase Analytics, HTTP requests and traces to Firebase Performance.
 */
class FirebaseLogModule(context: Context, val sdk: Sdk, private val verbose: Boolean) : SdkComponent {

    /**
     * Analytics is bound to the given context. Performance takes no context and is the
     * process-wide instance.
     */
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val performance: FirebasePerformance = FirebasePerformance.getInstance()
    private var logger: ExternalLogger? = null

    override fun getTag(): String = javaClass.simpleName

    init {
        sdk.addPlugin(this)
        // The lambdas are passed by position, so their order must follow registerExternalLogger's
        // parameters. The returned handle is what destory releases.
        logger = sdk.registerExternalLogger(
            "firebase",
            { evt: String, kv: JSONObject? -> sendEvent(evt, kv) },
            { uid: String? -> setUserId(uid) },
            { name: String, value: String? -> setUserProperty(name, value) },
            { url: String, method: Sdk.HttpMethod -> perfHttpBegin(url, method) },
            { ctx: Any?, error: Error?, stat: Int? -> perfHttpCommit(ctx, error, stat) },
            { name: String, opt: JSONObject? -> perfTraceBegin(name, opt) },
            { ctx: Any?, opt: JSONObject? -> perfTraceCommit(ctx, opt) })
    }

    private fun sendEvent(evt: String, kv: JSONObject?) {
        if (verbose) {
            Log.i(getTag(), "logEvent: $evt $kv")
        }
        analytics.logEvent(evt, toBundle(kv))
    }

    private fun setUserId(uid: String?) {
        if (verbose) {
            Log.i(getTag(), "setUserId: $uid")
        }
        analytics.setUserId(uid)
    }

    private fun setUserProperty(name: String, value: String?) {
        if (verbose) {
            Log.i(getTag(), "setUserProperty: $name = $value")
        }
        analytics.setUserProperty(name, value)
    }

    /**
     * The started metric is the ctx that perfHttpCommit receives.
     */
    private fun perfHttpBegin(url: String, method: Sdk.HttpMethod): HttpMetric {
        if (verbose) {
            Log.i(getTag(), "perfHttpBegin: $method $url")
        }
        // The verb is upper-cased with Locale.ROOT so the method name sent to Performance does not
        // depend on the device's locale.
        val metric = performance.newHttpMetric(url, method.name.uppercase(Locale.ROOT))
        metric.start()
        return metric
    }

    /**
     * stat is the HTTP response code (0 or less when no response came); an error is kept as the
     * metric's "error" attribute.
     */
    private fun perfHttpCommit(ctx: Any?, error: Error?, stat: Int?) {
        // A ctx that is null or not an HttpMetric is ignored, and nothing is stopped.
        val metric = ctx as? HttpMetric ?: return
        if (verbose) {
            Log.i(getTag(), "perfHttpCommit: ${metric.url} -> $stat $error")
        }
        // Only a positive code is recorded. Zero, negative or null means no response came, so no
        // code is set.
        if (stat != null && stat > 0) {
            metric.setHttpResponseCode(stat)
        }
        if (error != null) {
            metric.putAttribute("error", error.errorLabel)
        }
        // The code and the error attribute are set before stop so they are part of what stop
        // records.
        metric.stop()
    }

    /**
     * The started trace is the ctx that perfTraceCommit receives.
     */
    private fun perfTraceBegin(name: String, opt: JSONObject?): Trace {
        if (verbose) {
            Log.i(getTag(), "perfTraceBegin: $name $opt")
        }
        val trace = performance.newTrace(name)
        // Options are put here before start and again in perfTraceCommit before stop. A key given
        // both times keeps the later value.
        putOptions(trace, opt)
        trace.start()
        return trace
    }

    private fun perfTraceCommit(ctx: Any?, opt: JSONObject?) {
        val trace = ctx as? Trace ?: return
        if (verbose) {
            Log.i(getTag(), "perfTraceCommit: ${trace.name} $opt")
        }
        putOptions(trace, opt)
        trace.stop()
    }

    /**
     * Whole numbers become the trace's metrics, every other value an attribute.
     */
    private fun putOptions(trace: Trace, opt: JSONObject?) {
        if (opt == null) {
            return
        }
        for (key in opt.keys()) {
            val value = opt.opt(key)
            // JSON nulls are skipped, not recorded as the text "null".
            if (value == null || value == JSONObject.NULL) {
                continue
            }
            val whole = wholeNumber(value)
            if (whole != null) {
                trace.putMetric(key, whole)
            } else {
                trace.putAttribute(key, value.toString())
            }
        }
    }

    /**
     * Only whole values count: 3.0 gives 3 and 3.5 gives null. NaN and infinities fail the % test
     * and give null. Doubles outside the long range give null.
     */
    private fun wholeNumber(value: Any): Long? = when (value) {
        is Int -> value.toLong()
        is Long -> value
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Double -> if (value % 1.0 == 0.0 && value >= Long.MIN_VALUE.toDouble()
            && value <= Long.MAX_VALUE.toDouble()) value.toLong() else null
        is Float -> if (value % 1.0f == 0.0f) value.toLong() else null
        else -> null
    }

    /**
     * Analytics takes String, long and double parameters: whole numbers go in as long, other
     * numbers as double, anything else (booleans, nested objects and arrays) as its text.
     */
    private fun toBundle(kv: JSONObject?): Bundle? {
        if (kv == null) {
            return null
        }
        val bundle = Bundle()
        for (key in kv.keys()) {
            // Integer kinds go in as long, so 5 becomes 5L. Any other Number, e.g. 2.5, goes in as
            // double. A Boolean true becomes the text "true".
            when (val value = kv.opt(key)) {
                // A JSON null leaves the key out of the bundle.
                null, JSONObject.NULL -> {}
                is String -> bundle.putString(key, value)
                is Int, is Long, is Short, is Byte -> bundle.putLong(key, (value as Number).toLong())
                is Number -> bundle.putDouble(key, value.toDouble())
                else -> bundle.putString(key, value.toString())
            }
        }
        // An empty kv gives an empty Bundle, not null. Only a null kv gives null.
        return bundle
    }

    /**
     * Releases the logger registered in init; a second call does nothing.
     */
    override fun destory() {
        logger?.release()
        logger = null
    }
}
