/*
 * Reads developer-mode switches from app resources, and each method rejects a null context. Each
 * specific switch counts only when devmode_enabled is also true, and when it is false the download
 * delay is 0.
 */
package net.zalsatia.imbus.application.devmode;

import android.content.Context;

import net.zalsatia.imbus.application.R;

public class DeveloperMode {

    /**
     * Private constructor; the class offers static helpers only.
     */
    private DeveloperMode() {
    }

    public static boolean isEnabled(Context context) {
        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        return context.getResources().getBoolean(R.bool.devmode_enabled);
    }

    public static boolean isImmediateBackgroundUpdateEnabled(Context context) {
        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        // The specific flag is read first, then the master flag; both must be true.
        return context.getResources().getBoolean(R.bool.devmode_immediate_background_update) &&
                isEnabled(context);
    }

    public static boolean isDownloadAlwaysEnabled(Context context) {
        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        return context.getResources().getBoolean(R.bool.devmode_download_always) &&
                isEnabled(context);
    }

    /**
     * Returns the configured resource value only in developer mode, otherwise 0.
     */
    public static int getTimetableDownloadDelay(Context context) {
        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        if(isEnabled(context)) {
            return context.getResources().getInteger(R.integer.devmode_timetable_download_delay);
        }

        return 0;
    }
}
