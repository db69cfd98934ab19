// Stand-in for Firebase Performance's Trace (com.google.firebase.perf.metrics): only the members this
// app calls, plus read-back getters; it keeps its attributes and metrics and records start/stop.
package com.google.firebase.perf.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startNanos = -1;
    private long stopNanos = -1;

    /** Made by FirebasePerformance.newTrace. */
    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
    }

    /** Stopping a trace that never started, or stopping twice, does nothing (as the real one). */
    public synchronized void stop() {
        if (startNanos >= 0 && stopNanos < 0) {
            stopNanos = System.nanoTime();
        }
    }

    public synchronized void putAttribute(String attribute, String value) {
        if (stopNanos < 0 && attribute != null && value != null) {
            attributes.put(attribute, value);
        }
    }

    public synchronized void putMetric(String metricName, long value) {
        if (stopNanos < 0 && metricName != null) {
            metrics.put(metricName, value);
        }
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(attributes));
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

    public synchronized boolean isStarted() {
        return startNanos >= 0;
    }

    public synchronized boolean isStopped() {
        return stopNanos >= 0;
    }
}
