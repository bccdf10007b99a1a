/*
 * Resolves application settings from Android resources: each getter reads a string or integer
 * resource and, for paths and the download URL, passes it through an EnvironmentVariableEvaluator
 * built once from the constructor's Context. Most settings come as a pair: a no-argument instance
 * method that uses the stored Context's Resources, and an overload that takes an explicit
 * Resources. getClient and getAutoUpdateInterval also have static forms because they need no
 * evaluator instance. getClient fills the web_client string with the installed package's version
 * data.
 */
package net.zalsatia.imbus.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import net.zalsatia.imbus.application.util.EnvironmentVariableEvaluator;

public class ImbusSettings {

    private static final String LOG_TAG = ImbusSettings.class.getName();
    /**
     * Created in the constructor from the same Context; every path getter depends on it, even the
     * overloads given a different Resources object.
     */
    private EnvironmentVariableEvaluator environmentVariableEvaluator;
    private Context context;

    public ImbusSettings(Context context) {
        this.context = context;
        environmentVariableEvaluator = new EnvironmentVariableEvaluator(this.context);
    }

    public String getClient() {
        return getClient(context);
    }

    /**
     * Returns "" in three cases: there is no PackageManager, getPackageInfo yields null, or the
     * hard-coded package name is not installed. Only the last case is logged. Flags 0 requests the
     * basic PackageInfo, and that object is what evaluatePackageVersionInfo receives.
     */
    public static String getClient(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo("net.zalsatia.imbus.application", 0);
                if (packageInfo != null) {
                    Resources resources = context.getResources();
                    return EnvironmentVariableEvaluator.evaluatePackageVersionInfo(resources.getString(R.string.web_client), packageInfo);
                }
            } catch(PackageManager.NameNotFoundException e) {
                ImbusLog.e(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
        return "";
    }

    public String getTimetableDownloadUrl() {
        return getTimetableDownloadUrl(context.getResources());
    }

    /**
     * The resource value goes through variable substitution, so callers get the evaluated URL and
     * never the resource text as written.
     */
    public String getTimetableDownloadUrl(Resources resources) {
        String timetableDownloadUrl = resources.getString(R.string.timetable_download_url);
        return environmentVariableEvaluator.evaluate(timetableDownloadUrl);
    }

    public int getAutoUpdateInterval() {
        return getAutoUpdateInterval(context.getResources());
    }

    /**
     * Static because it reads a plain integer resource with no substitution step.
     */
    public static int getAutoUpdateInterval(Resources resources) {
        return resources.getInteger(R.integer.auto_update_interval);
    }

    public String getApplicationDataDirectory() {
        return getApplicationDataDirectory(context.getResources());
    }

    /**
     * The directory getters below all follow this pattern: one string resource per directory,
     * expanded by the shared evaluator.
     */
    public String getApplicationDataDirectory(Resources resources) {
        String applicationDataDirectory = resources.getString(R.string.application_data_directory);
        return environmentVariableEvaluator.evaluate(applicationDataDirectory);
    }

    public String getDownloadDirectory() {
        return getDownloadDirectory(context.getResources());
    }

    public String getDownloadDirectory(Resources resources) {
        String downloadDirectory = resources.getString(R.string.download_directory);
        return environmentVariableEvaluator.evaluate(downloadDirectory);
    }

    public String getTimetableDirectory() {
        return getTimetableDirectory(context.getResources());
    }

    public String getTimetableDirectory(Resources resources) {
        String timetableDirectory = resources.getString(R.string.timetable_directory);
        return environmentVariableEvaluator.evaluate(timetableDirectory);
    }

    public String getTimetableTempDirectory() {
        return getTimetableTempDirectory(context.getResources());
    }

    public String getTimetableTempDirectory(Resources resources) {
        String timetableTempDirectory = resources.getString(R.string.timetable_temp_directory);
        return environmentVariableEvaluator.evaluate(timetableTempDirectory);
    }

    public String getTimetableNewDirectory() {
        return getTimetableNewDirectory(context.getResources());
    }

    public String getTimetableNewDirectory(Resources resources) {
        String timetableNewDirectory = resources.getString(R.string.timetable_new_directory);
        return environmentVariableEvaluator.evaluate(timetableNewDirectory);
    }

    public String getTimetableOldDirectory() {
        return getTimetableOldDirectory(context.getResources());
    }

    public String getTimetableOldDirectory(Resources resources) {
        String timetableOldDirectory = resources.getString(R.string.timetable_old_directory);
        return environmentVariableEvaluator.evaluate(timetableOldDirectory);
    }
}
