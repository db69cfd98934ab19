/*
 * Submits two ping requests to Sdk.runExternalTest as JSON text, then polls until the engine state
 * holds two entries in testResults. It expects the request without a url to give an error entry
 * and the loopback ping to give a result with its counters and timings.
 */
package app.testnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.evrofen.sdk.Sdk;
import cc.lansadex.client.AppHost;

import engine.EngineState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sdk.runExternalTest runs the "Ping" test type, which pings with the system ping. */
@RunWith(RobolectricTestRunner.class)
public class TestNetPluginTest {
    @Test
    public void pingTestReportsTheSummary() throws Exception {
        AppHost.start().initialize();
        EngineState e = EngineState.get();
        Sdk.getInstance().runExternalTest("{\"type\": \"Ping\", \"url\": \"127.0.0.1\", \"count\": 2}");
        // The url-less request is sent second, but the assertions expect its error at index 0, so
        // results are expected in completion order rather than submission order.
        Sdk.getInstance().runExternalTest("{\"type\": \"Ping\", \"count\": 2}");
        // The poll is bounded at 150 rounds, each with a real 100 ms sleep on top of the idle, so
        // it waits roughly 15 s at most and stops early once two results are stored.
        for (int i = 0; i < 150 && e.testResults.size() < 2; ++i) {
            AppHost.idle();
            Thread.sleep(100);
        }
        assertEquals(2, e.testResults.size());
        assertEquals("No value for url", e.testResults.get(0).getString("error"));
        JSONObject ping = e.testResults.get(1).getJSONObject("result");
        assertEquals("127.0.0.1", ping.getString("url"));
        assertEquals("127.0.0.1", ping.getString("ip"));
        // The five fields are joined into one string so a single assertion shows them all: count
        // 2, sent 2, drop 0, size 56, interval 1000.
        assertEquals("2 2 0 56 1000", ping.getInt("count") + " " + ping.getInt("sent") + " " + ping.getInt("drop")
                + " " + ping.getInt("size") + " " + ping.getLong("interval"));
        // The chained check needs a positive minimum and min ≤ avg ≤ max.
        assertTrue(0 < ping.getDouble("min") && ping.getDouble("min") <= ping.getDouble("avg")
                && ping.getDouble("avg") <= ping.getDouble("max"));
    }
}
