/*
 * Collects the device's DNS server addresses as strings. getDns tries three sources in order and
 * stops at the first one that is non-empty. The first source is the link properties of networks
 * whose type matches the active network. The second is the properties net.dns1 to net.dns4, read
 * through reflection on android.os.SystemProperties. The third parses the output of the getprop
 * command. The reflected methods are cached in a shared object and looked up only once; if the
 * lookup fails, every property read falls back to its default.
 */
package cc.evrofen.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.lang.reflect.Method
import java.net.InetAddress

class DnsRetriever(val context: Context?) {
    object SystemProperties {
        var setMethod: Method? = null
        var getMethod: Method? = null
        var initialized: Boolean = false

        /**
         * Returns the default when the getter was never found, when invoke throws, or when the
         * result is not a String.
         */
        fun getProperty(key: String?, default: String?): String? {
            return getMethod?.let {
                return try {
                    it.invoke(null, key, default) as String
                } catch (e: Throwable) {
                    default
                }
            } ?: default
        } // getProperty

        fun initMethods() {
            if (initialized) {
                return
            }
            // Set before the lookup, so a failed reflection attempt is never retried; the getter
            // then stays null for the life of the process.
            initialized = true
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                setMethod = clazz.getDeclaredMethod("set", String::class.java, String::class.java)
                setMethod?.isAccessible = true
                getMethod = clazz.getDeclaredMethod("get", String::class.java, String::class.java)
                getMethod?.isAccessible = true
            } catch (e: Throwable) {
            }
        }
    } // SystemProperties

    external fun install()

    fun getDnsFromGetprop(): Array<String> {
        val dns = ArrayList<String>()
        var proc: Process? = null
        try {
            proc = Runtime.getRuntime().exec("getprop")
            val inputStream = proc.inputStream
            val lnr = LineNumberReader(InputStreamReader(inputStream))
            var line: String? = null
            do {
                line = lnr.readLine()
                if (line == null) {
                    break
                }
                val split = line.indexOf("]: [")
                // Lines without the separator, such as the continuation lines of multi-line
                // values, are skipped.
                if (split == -1) {
                    continue
                }
                val property = line.substring(1, split)
                var value = line.substring(split + 4, line.length - 1)
                // Matching is by suffix only, so any property ending in .dns or .dns1 to .dns4 is
                // accepted, whatever its prefix.
                if (property.endsWith(".dns")
                    || property.endsWith(".dns1")
                    || property.endsWith(".dns2")
                    || property.endsWith(".dns3")
                    || property.endsWith(".dns4")) {
                    // If this throws UnknownHostException (an IOException), the catch below ends
                    // the whole read, and only the addresses collected so far are returned.
                    val ip = InetAddress.getByName(value)
                    if (ip != null) {
                        value = ip.hostAddress
                        if (value.isNullOrEmpty()) {
                            continue
                        }
                        dns.add(value)
                    }
                }
            } while (true)
        } catch (e: IOException) {
        } finally {
            // Ends the process and closes its streams.
            proc?.destroy()
        }
        return dns.toTypedArray()
    }

    /**
     * Returns an empty array below API 21, when context is null, or when there is no active
     * network. Every network of the same type as the active one contributes its servers, so
     * duplicates are possible.
     */
    fun getLinkDnsServers(): Array<String> {
        val result = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (context != null) {
                val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivity.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    for (network in connectivity.allNetworks) {
                        val networkInfo = connectivity.getNetworkInfo(network)
                        if (networkInfo != null && networkInfo.type == activeNetworkInfo.type) {
                            val linkProperties = connectivity.getLinkProperties(network)
                            if (linkProperties != null && linkProperties.dnsServers != null) {
                                for (info in linkProperties.dnsServers) {
                                    result.add(info.hostAddress)
                                }
                            }
                        }
                    }
                }
            }
        }
        return result.toTypedArray()
    }

    /**
     * Resolves each configured property name. Empty values, unresolvable values and exceptions
     * skip just that name.
     */
    fun getSystemPropertyDns(): Array<String> {
        SystemProperties.initMethods()

        val dns = ArrayList<String>()
        for (name in dnsPropertyNames) {
            val value = SystemProperties.getProperty(name, "")
            if (!value.isNullOrEmpty()) {
                try {
                    val ip = InetAddress.getByName(value) ?: continue
                    val address = ip.hostAddress
                    if (address.isNullOrEmpty()) {
                        continue
                    }
                    dns.add(address)
                } catch (e: Throwable) {
                }
            }
        }
        return dns.toTypedArray()
    }

    @Keep
    fun getDns(): Array<String> {
        Log.i("DnsRetriever", "dns: local search begin")
        var dns = getLinkDnsServers()
        if (dns.isEmpty()) {
            dns = getSystemPropertyDns()
            if (dns.isEmpty()) {
                dns = getDnsFromGetprop()
            }
        }
        for (ip in dns) {
            Log.i("DnsRetriever", "dns:     found $ip")
        }
        Log.i("DnsRetriever", "dns: local search end")
        return dns
    }

    companion object {
        val dnsPropertyNames = arrayOf("net.dns1", "net.dns2", "net.dns3", "net.dns4")
    }
}
