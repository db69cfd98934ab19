/*
 * Registers a "Ping" test type with the SDK and, for each test case run, pings the given URL and
 * reports the summary back as JSON. The constructor adds the plugin to the SDK and creates the
 * type. PingArgsParser turns a test's JSON arguments into Args, and the runner casts its value
 * back to Args. Each output line and the final summary are logged only when verbose is set.
 * destory releases the type.
 */
package app.testnet

import android.util.Log

import app.SdkComponent

import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.TestCase
import cc.evrofen.sdk.TestType

import tools.ping.PingLineListener
import tools.ping.PingTool

import org.json.JSONObject

class TestNetPlugin(val sdk: Sdk, verbose: Boolean) : SdkComponent {

    private class Args(val url: String, val count: Int)

    /**
     * "url" is required, because getString throws JSONException when it is missing; "count" falls
     * back to 3 when absent or not numeric.
     */
    private object PingArgsParser : Function1<JSONObject, Args> {
        override fun invoke(args: JSONObject): Args {
            val url = args.getString("url")
            val count = args.optInt("count", 3)
            return Args(url, count)
        }
    }

    private var pingType: TestType? = null

    override fun getTag(): String = javaClass.simpleName

    init {
        sdk.addPlugin(this)
        pingType = sdk.createTestType("Ping", PingArgsParser, object : Function2<TestCase, Any?, Unit> {
            override fun invoke(testCase: TestCase, value: Any?) {
                // Works only if the value is the Args produced by PingArgsParser; anything else
                // throws ClassCastException.
                val args = value as Args
                PingTool.ping(args.url, args.count, object : PingLineListener {
                    override fun onLine(line: String?) {
                        if (verbose) {
                            Log.i("TestNetPlugin", "Ping: ${args.url} -> $line")
                        }
                    }
                }, object : PingTool.PingCompleteListener {
                    override fun onComplete(result: PingTool.PingResult) {
                        if (verbose) {
                            Log.i("TestNetPlugin", "Ping: ${args.url} -> complete" +
                                    "\n\tip:      ${result.ip}" +
                                    "\n\tsize:    ${result.size}" +
                                    "\n\tinterval:${result.interval}" +
                                    "\n\tsent:    ${result.sent}" +
                                    "\n\tdropped: ${result.dropped}" +
                                    "\n\tmax:     ${result.max}" +
                                    "\n\tmin:     ${result.min}" +
                                    "\n\tavg:     ${result.avg}" +
                                    "\n\tstddev:  ${result.stddev}" +
                                    "\n\tcount:   ${result.count}" +
                                    "\n\tresult:  \n${result.result}")
                        }
                        // Only part of the result is sent: stddev and the raw result text are
                        // logged but not included, and dropped is stored under the key "drop".
                        val json = JSONObject()
                        json.put("url", args.url)
                        json.put("ip", result.ip)
                        json.put("min", result.min)
                        json.put("max", result.max)
                        json.put("avg", result.avg)
                        json.put("size", result.size)
                        json.put("count", result.count)
                        json.put("sent", result.sent)
                        json.put("drop", result.dropped)
                        json.put("interval", result.interval)
                        // testCase.success is always posted through sdk.runOnMainThread, whichever
                        // thread delivers onComplete.
                        sdk.runOnMainThread {
                            testCase.success(json)
                        }
                    }
                })
            }
        })
    }

    /**
     * pingType is set to null, so a second call does nothing.
     */
    override fun destory() {
        pingType?.destroy()
        pingType = null
    }
}
