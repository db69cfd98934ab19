// Stand-in for Firebase Performance (com.google.firebase.perf.metrics): what HttpMetric and Trace
// share here, a start/stop time and attributes that can be set until the metric stops.
package com.google.firebase.perf.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class TimedMetric {
    private final Map<String, String> attributes = new HashMap<>();
    private long startNanos = -1;
    private long stopNanos = -1;

    public synchronized void start() {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
    }

    /** Stopping a metric that never started, or stopping twice, does nothing (as the real one). */
    public synchronized void stop() {
        if (startNanos >= 0 && stopNanos < 0) {
            stopNanos = System.nanoTime();
        }
    }

    public synchronized void putAttribute(String attribute, String value) {
        // No limit on attribute count or on name and value length here, unlike Firebase
        // Performance.
        if (!isStopped() && attribute != null && value != null) {
            attributes.put(attribute, value);
        }
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(attributes));
    }

    // Read-back for tests (not part of the real SDK).

    public synchronized boolean isStarted() {
        return startNanos >= 0;
    }

    public synchronized boolean isStopped() {
        return stopNanos >= 0;
    }
}
