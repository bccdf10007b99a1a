/*
 * Expands placeholder tokens in strings into concrete values. The instance method evaluate
 * replaces the internal-storage token with the app's files directory and then the external-storage
 * token with the app-specific external files directory, both taken from the application context.
 * The static helpers replace the package version token with a version name supplied by the caller.
 * Replacement is literal and covers every occurrence, and a token whose directory is unavailable
 * stays in the text.
 */
package net.zalsatia.imbus.application.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class EnvironmentVariableEvaluator {

    public static final String EXTERNAL_STORAGE_DIRECTORY = "${ExternalStorageDirectory}";
    public static final String INTERNAL_STORAGE_DIRECTORY = "${InternalStorageDirectory}";
    public static final String PACKAGE_VERSION_NAME = "${Package.VersionName}";
    private Context context;

    /**
     * Rejected here so that later lookups can call getApplicationContext without checks.
     */
    public EnvironmentVariableEvaluator(Context context) {
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null.");
        }
        this.context = context;
    }

    public String evaluate(String s) {
        String t = s;
        t = evaluateInternalStorageDirectory(t);
        t = evaluateExternalStorageDirectory(t);
        return t;
    }

    public static String evaluatePackageVersionInfo(String s, final PackageInfo packageInfo) {
        return evaluatePackageVersionName(s, packageInfo.versionName);
    }

    private String evaluateInternalStorageDirectory(String s) {
        String t = s;
        Context applicationContext = context.getApplicationContext();
        File filesDir = applicationContext.getFilesDir();
        if (filesDir != null) {
            t = t.replace(INTERNAL_STORAGE_DIRECTORY, filesDir.getPath());
        }
        return t;
    }

    private String evaluateExternalStorageDirectory(String s) {
        String t = s;
        Context applicationContext = context.getApplicationContext();
        File filesDir = applicationContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, and then the
        // token is left unexpanded.
        if (filesDir != null) {
            t = t.replace(EXTERNAL_STORAGE_DIRECTORY, filesDir.getPath());
        }
        return t;
    }

    public static String evaluatePackageVersionName(String s, final String packageVersionName) {
        return s.replace(PACKAGE_VERSION_NAME, packageVersionName);
    }
}
