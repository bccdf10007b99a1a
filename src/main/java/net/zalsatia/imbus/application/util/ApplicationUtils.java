/*
 * Reports whether the running app is debuggable by reading the FLAG_DEBUGGABLE bit from its own
 * ApplicationInfo.
 */
package net.zalsatia.imbus.application.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApplicationUtils {

    public static boolean isDebuggable(Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                context.getPackageName(), 0);
        // Any non-zero result of the mask means the bit is set; a NameNotFoundException from the
        // lookup goes to the caller.
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
