// Stand-in for Firebase Performance's HttpMetric (com.google.firebase.perf.metrics): only the members
// this app calls, plus read-back getters; it keeps what it is given and records start/stop times.
package com.google.firebase.perf.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new HashMap<>();
    private Integer httpResponseCode;
    private long startNanos = -1;
    private long stopNanos = -1;

    /** Made by FirebasePerformance.newHttpMetric. */
    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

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

    public synchronized void setHttpResponseCode(int responseCode) {
        if (stopNanos < 0) {
            httpResponseCode = responseCode;
        }
    }

    public synchronized void putAttribute(String attribute, String value) {
        if (stopNanos < 0 && attribute != null && value != null) {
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

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    /** Null when no code was set. */
    public synchronized Integer getHttpResponseCode() {
        return httpResponseCode;
    }

    public synchronized boolean isStarted() {
        return startNanos >= 0;
    }

    public synchronized boolean isStopped() {
        return stopNanos >= 0;
    }
}
