/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which is not served
 * here. It hands out traces that time themselves and write their duration to the log; nothing is sent.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
