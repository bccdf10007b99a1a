/*
 * Stand-in for Firebase Performance Monitoring's Trace (firebase-perf is not served here):
 * measures the time between start() and stop() and logs it.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private static final String LOG_TAG = "FirebasePerformance";

    private final String name;
    private long startNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos < 0) {
            Log.w(LOG_TAG, "Trace '" + name + "' stopped before it was started");
            return;
        }
        long millis = (System.nanoTime() - startNanos) / 1000000L;
        startNanos = -1;
        Log.d(LOG_TAG, "Trace '" + name + "': " + millis + " ms");
    }
}
