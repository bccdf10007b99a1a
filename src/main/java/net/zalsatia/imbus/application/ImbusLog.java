package net.zalsatia.imbus.application;

import android.util.Log;

/**
 * Application logging over {@link Log}. The tag is the given String, or else the class name of the given object.
 * Debug messages are written only when the log is enabled ({@code adb shell setprop log.tag.Imbus DEBUG}).
 */
public final class ImbusLog {

    private static final String LOG_TAG = "Imbus";

    private ImbusLog() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }

    public static void d(Object tag, String message) {
        if (isEnabled()) {
            Log.d(getTag(tag), String.valueOf(message));
        }
    }

    public static void i(Object tag, String message) {
        Log.i(getTag(tag), String.valueOf(message));
    }

    public static void e(Object tag, String message, Throwable throwable) {
        Log.e(getTag(tag), String.valueOf(message), throwable);
    }

    private static String getTag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag != null ? tag.getClass().getName() : LOG_TAG;
    }
}
