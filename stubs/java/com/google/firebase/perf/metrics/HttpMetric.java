// Stand-in for Firebase Performance's HttpMetric (com.google.firebase.perf.metrics): only the members
// this app calls, plus read-back getters; it keeps what it is given and records start/stop times.
package com.google.firebase.perf.metrics;

public class HttpMetric extends TimedMetric {
    private final String url;
    private final String httpMethod;
    private Integer httpResponseCode;

    /** Made by FirebasePerformance.newHttpMetric. */
    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public synchronized void setHttpResponseCode(int responseCode) {
        if (!isStopped()) {
            httpResponseCode = responseCode;
        }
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
}
