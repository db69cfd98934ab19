/*
 * Tracks which kind of network the device is on and reports it to the Sdk and its agent. enable()
 * installs a broadcast receiver below API 24 or a network callback from API 24, then reports the
 * current state once. Each connectivity event posts updateTimer at once; it reads mediaInfo,
 * reports it and reposts itself, every second while there is no network and every minute
 * otherwise. destory() removes that timer and unregisters the listener enable() installed, so it
 * must come after enable(). The established, ipStack, media and mediaDesc getters ask native code
 * through sdk.nativeHandle instead.
 */
package cc.evrofen.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.Keep
import cc.evrofen.sdk.Network.Media.*

@Keep
class Network(private val sdk: Sdk) {
    // The native int from getIpStack is used as an ordinal, so 0 is None, 1 V4, 2 V6 and 3 Dual.
    @Keep
    enum class IpStack { None, V4, V6, Dual }

    @Keep
    enum class Media {
        /**
         * Declaration order matters because getMedia's native int indexes Media.values();
         * reordering or inserting entries changes what each native value means.
         */
        None, Cellular2G, Cellular3G, Cellular4G, Cellular5G, Cellular, EtherNet, WiFi, Unknown
    }

    // On the API 23+ path networkId is Network.toString(); on the older Wi-Fi path it holds the
    // SSID; elsewhere it is null.
    data class MediaInfo(val media: Media, val networkId: String?, val desc: String?)

    // Only one of these two fields is set by enable(), chosen by API level.
    var mNetworkCallback: ConnectivityManager.NetworkCallback? = null
    var mNetworkReceiver: BroadcastReceiver? = null

    // Transports are tested in a fixed order and the first match wins, so a network with both
    // Wi-Fi and VPN transports reports WiFi.
    private fun buildMediaInfo(manager: ConnectivityManager, network: android.net.Network): MediaInfo {
        val capabilities = manager.getNetworkCapabilities(network)
        // The network id is still kept, but desc is left null.
        if(capabilities == null) {
            return MediaInfo(Unknown, network.toString(), null)
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return MediaInfo(EtherNet, network.toString(), "TRANSPORT_ETHERNET")
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            val desc = "TRANSPORT_WIFI(${(sdk.context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid})"
            return MediaInfo(WiFi, network.toString(), desc)
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // This path does not tell cellular generations apart.
            return MediaInfo(Cellular, network.toString(), "TRANSPORT_CELLULAR")
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return MediaInfo(Unknown, network.toString(), "TRANSPORT_BLUETOOTH")
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            return MediaInfo(Unknown, network.toString(), "TRANSPORT_LOWPAN")
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            return MediaInfo(Unknown, network.toString(), "TRANSPORT_WIFI_AWARE")
        }
        if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return MediaInfo(Unknown, network.toString(), "TRANSPORT_VPN")
        }
        return MediaInfo(Unknown, network.toString(), "TRANSPORT_UNKNOWN")
    }

    // Older path, used below API 23; it maps the legacy type and subtype to a media value, with
    // cellular generations taken from the subtype.
    private fun buildMediaInfo(manager: ConnectivityManager, info: NetworkInfo): MediaInfo {
        if(info.isConnected) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                val desc = (sdk.context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid
                // Here the SSID goes in the networkId slot, and desc holds the subtype name.
                return MediaInfo(WiFi, desc, info.subtypeName)
            }
            else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                return when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM -> MediaInfo(Cellular2G, null, info.subtypeName)

                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> MediaInfo(Cellular3G, null, info.subtypeName)

                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN,
                    19 -> MediaInfo(Cellular4G, null, info.subtypeName)

                    else -> {
                        // Subtypes not listed above fall back to matching the name, ignoring case:
                        // "wcdma" gives Cellular3G, and anything else gives Unknown.
                        if (info.subtypeName.contains("WCDMA", true) ||
                            info.subtypeName.contains("CDMA2000", true)
                        ) {
                            MediaInfo(Cellular3G, null, info.subtypeName)
                        } else {
                            MediaInfo(Unknown, null, info.subtypeName)
                        }
                    }
                }
            }
            else if (info.type == ConnectivityManager.TYPE_ETHERNET) {
                return MediaInfo(EtherNet, null, info.subtypeName)
            }
            else if(info.type == ConnectivityManager.TYPE_VPN) {
                return MediaInfo(Unknown, null, info.subtypeName)
            }
            else {
                // For other connected types, an unmetered active network counts as WiFi and a
                // metered one as Unknown.
                if(!manager.isActiveNetworkMetered) {
                    return MediaInfo(WiFi, null, info.subtypeName)
                }
                return MediaInfo(Unknown, null, info.subtypeName)
            }
        }
        else {
            // A None result makes the timer poll every second.
            return MediaInfo(None, null, "NotConnected")
        }
    }

    // The native accessors all take the handle from sdk.nativeHandle.
    private external fun getEstablished(handle: Long): Boolean

    private external fun getIpStack(handle: Long): Int

    private external fun getMedia(handle: Long): Int

    private external fun getMediaDesc(handle: Long): String

    companion object {
        const val TAG = "Network"

        /**
         * Unknown has no branch of its own and maps to "unknown" through else.
         */
        fun mediaName(media: Media): String {
            return when(media) {
                None -> "none"
                Cellular2G -> "2g"
                Cellular3G -> "3g"
                Cellular4G -> "4g"
                Cellular5G -> "5g"
                Cellular -> "cellular"
                EtherNet -> "ether"
                WiFi -> "wifi"
                else -> "unknown"
            }
        }
    }

    // Removes the pending timer first so it cannot repost itself, then unregisters the listener on
    // the same API branch enable() used; the !! needs that listener to be set.
    fun destory() {
        Log.i(TAG, "destory")

        sdk.removeCallbacksSafely(updateTimer)
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sdk.context.unregisterReceiver(mNetworkReceiver!!)
            mNetworkReceiver = null
        }
        else {
            (sdk.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also {
                it.unregisterNetworkCallback(mNetworkCallback!!)
                mNetworkCallback = null
            }
        }
    }

    fun enable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mNetworkReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    Log.i(TAG, "NetworkReceiver: onReceive")
                    // A broadcast runs the timer with no delay, so the poll cycle restarts from
                    // this event.
                    updateMediaDelay(0)
                }
            }

            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            sdk.context.registerReceiver(mNetworkReceiver!!, filter)
        }
        else {
            mNetworkCallback = object: ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: android.net.Network) {
                    super.onAvailable(network)
                    Log.i(TAG, "onAvailable: ${network}")
                    // Gaining and losing a network both run the timer right away.
                    updateMediaDelay(0)
                }

                override fun onLost(network: android.net.Network) {
                    super.onLost(network)
                    Log.i(TAG, "onLost: ${network}")
                    updateMediaDelay(0)
                }
            }

            val connectivityManager = sdk.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), mNetworkCallback!!)
        }

        // Reports the current state now rather than waiting for the first event.
        updateMedia(mediaInfo)
    }

    val established get() = getEstablished(sdk.nativeHandle)
    // The native value must be a valid ordinal, or the array index throws.
    val ipStack get() = IpStack.values()[getIpStack(sdk.nativeHandle)]
    val media get() = Media.values()[getMedia(sdk.nativeHandle)]
    val mediaDesc get() = getMediaDesc(sdk.nativeHandle)

    val mediaInfo: MediaInfo
        get() {
            val manager = sdk.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                // activeNetwork is only available from API 23, so older devices read
                // activeNetworkInfo.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val info = manager.activeNetworkInfo ?: return MediaInfo(None, null, "NoActiveNetworkInfo")
                    return buildMediaInfo(manager, info)
                }

                val network = manager.activeNetwork ?: return MediaInfo(None, null, "NoActiveNetwork")
                return buildMediaInfo(manager, network)
            }
            catch(e: Exception) {
                Log.e(TAG, "mediaInfo: exception: ${e}")
                e.printStackTrace()
                return MediaInfo(None, null, "Exception")
            }
        }

    val mediaStr: String
        get() { return mediaName(media) }

    // The Sdk is updated on the main thread. The agent gets the same info through its job queue,
    // and this step is skipped when there is no agent.
    fun updateMedia(curMediaInfo: MediaInfo) {
        Log.i(TAG, "updateMedia: ${curMediaInfo}")
        sdk.runOnMainThread {
            sdk.setMediaInfo(curMediaInfo)
        }
        sdk.agent?.enqueueJob {
            sdk.agent?.setMediaInfo(curMediaInfo)
        }
    }

    // Poll faster while there is no network.
    private fun delayCheckMsByState(info: MediaInfo): Long {
        // For example, None waits 1000 ms, while Unknown or any connected media waits 60000 ms.
        if(info.media == None)
            return 1000
        return 60 * 1000
    }

    // Reschedules itself after every run, so one post keeps the poll going until destory() removes
    // it.
    private val updateTimer = object: Runnable {
        override fun run() {
            val info = mediaInfo
            updateMedia(info)
            sdk.postDelayedSafely(this, delayCheckMsByState(info))
        }
    }

    // Every caller passes 0, which runs the next check as soon as the handler allows.
    private fun updateMediaDelay(delayMs: Long) {
        sdk.postDelayedSafely(updateTimer, delayMs)
    }
}
