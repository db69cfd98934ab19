// Stand-in for Firebase Performance's Trace (com.google.firebase.perf.metrics): only the members this
// app calls, plus read-back getters; it keeps its attributes and metrics and records start/stop.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace extends TimedMetric {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();

    /** Made by FirebasePerformance.newTrace. */
    public Trace(String name) {
        this.name = name;
    }

    public synchronized void putMetric(String metricName, long value) {
        if (!isStopped() && metricName != null) {
            metrics.put(metricName, value);
        }
    }

    /** 0 when the metric was never set. */
    public synchronized long getLongMetric(String metricName) {
        Long value = metrics.get(metricName);
        return value == null ? 0L : value;
    }

    // Read-back for tests (not part of the real SDK).

    public String getName() {
        return name;
    }
}
