package app.remote.config

import android.content.Context
import android.util.Log

import app.SdkComponent

import cc.evrofen.sdk.Sdk

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Fetches Firebase Remote Config (with the given in-app defaults) and, once the fetch completes,
 * hands its "ad_config" value to the env of the given name.
 */
class RemoteConfigModule @JvmOverloads constructor(
    @Suppress("UNUSED_PARAMETER") context: Context,
    val sdk: Sdk,
    private val debug: Boolean,
    private val env: String,
    defaults: Map<String, Any>? = null
) : SdkComponent {

    // Cleared by destory, so a fetch that completes later is ignored.
    @Volatile
    private var active = true

    override fun getTag(): String = javaClass.simpleName

    init {
        sdk.addPlugin(this)
        val config = FirebaseRemoteConfig.getInstance()
        if (defaults != null) {
            // Without defaults, a failed first fetch leaves ad_config as the empty string, and
            // nothing is handed on.
            config.setDefaultsAsync(defaults)
        }
        // The listener still runs after destory; onFetched checks active and returns early.
        config.fetchAndActivate().addOnCompleteListener { task -> onFetched(config, task) }
    }

    /**
     * A failed fetch still hands on the value in force (an earlier fetch's or the default).
     */
    private fun onFetched(config: FirebaseRemoteConfig, task: Task<Boolean>) {
        if (!active) {
            return
        }
        if (task.isSuccessful) {
            if (debug) {
                Log.i(getTag(), "fetchAndActivate: activated=${task.result}")
            }
        } else {
            Log.w(getTag(), "fetchAndActivate failed", task.exception)
        }
        val value = config.getString(KEY_AD_CONFIG)
        if (debug) {
            Log.i(getTag(), "$KEY_AD_CONFIG -> $env: $value")
        }
        // An empty value means no fetched or default ad_config, and nothing is applied.
        if (value.isEmpty()) {
            return
        }
        // The env is looked up when the fetch completes, not at construction, so one created in
        // between is found.
        val target = sdk.findEnv(env)
        if (target == null) {
            Log.w(getTag(), "no env named $env")
            return
        }
        target.applyAdConfig(value)
    }

    override fun destory() {
        active = false
    }

    companion object {
        const val KEY_AD_CONFIG = "ad_config"
    }
}
