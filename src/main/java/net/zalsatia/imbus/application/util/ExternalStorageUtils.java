/*
 * Classifies the external storage state reported by Environment. isAvailable is true only in the
 * mounted state. getStateMessage logs the raw state and maps the mounted, unmounted, read-only,
 * removed and shared states to localized strings.
 */
package net.zalsatia.imbus.application.util;

import android.content.res.Resources;
import android.os.Environment;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;

public class ExternalStorageUtils {

    private static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as unavailable, since only MEDIA_MOUNTED matches.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static String getStateMessage(Resources resources) {
        String state = Environment.getExternalStorageState();
        ImbusLog.d(ExternalStorageUtils.class.getName(),
                String.format("getStateMessage(): state=%s", state));
        String message = null;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            message = resources.getString(R.string.external_storage_mounted);
        } else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
            message = resources.getString(R.string.external_storage_unmounted);
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            message = resources.getString(R.string.external_storage_mounted_read_only);
        } else if (Environment.MEDIA_REMOVED.equals(state)) {
            message = resources.getString(R.string.external_storage_removed);
        } else if (Environment.MEDIA_SHARED.equals(state)) {
            message = resources.getString(R.string.external_storage_shared);
        } else {
            // Any state not listed above, such as checking or bad removal, falls back to the
            // generic warning text.
            message = resources.getString(R.string.external_storage_warning);
        }

        return message;
    }
}
