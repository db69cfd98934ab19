// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): only the members this app
// calls, plus read-back getters (getHttpMetrics, getTraces) listing every metric and trace it made.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebasePerformance {
    private static FirebasePerformance instance;

    private final List<HttpMetric> httpMetrics = new ArrayList<>();
    private final List<Trace> traces = new ArrayList<>();

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public synchronized HttpMetric newHttpMetric(String url, String httpMethod) {
        HttpMetric metric = new HttpMetric(url, httpMethod);
        httpMetrics.add(metric);
        return metric;
    }

    public synchronized Trace newTrace(String traceName) {
        Trace trace = new Trace(traceName);
        traces.add(trace);
        return trace;
    }

    // Read-back for tests (not part of the real SDK).

    public synchronized List<HttpMetric> getHttpMetrics() {
        return Collections.unmodifiableList(new ArrayList<>(httpMetrics));
    }

    public synchronized List<Trace> getTraces() {
        return Collections.unmodifiableList(new ArrayList<>(traces));
    }
}
