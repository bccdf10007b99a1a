/*
 * Wraps the app's default SharedPreferences with typed getters and setters for favourites,
 * auto-update state, location settings and a startup-dialog flag. No state is cached: every call
 * fetches the default preferences for the stored Context. Setters use apply(), which updates the
 * in-memory values at once and writes to disk in the background. Most getters check contains()
 * first and fall back to a fixed or resource default when the key is missing.
 */
package net.zalsatia.imbus.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ImbusSharedPreferences {

    /**
     * These key strings are the contract with the stored file; renaming one orphans any value
     * already saved under the old name.
     */
    private static final String FAVOURITE_ROUTES_PREFERENCES_KEY = "favouriteRoutes";
    private static final String FAVOURITE_NODE_LABELS_PREFERENCES_KEY = "favouriteNodes";
    private static final String LAST_AUTO_UPDATE_TIMESTAMP = "lastAutoUpdateTimestamp";
    private static final String STARTUP_DIALOG_SHOWN = "startupDialogShown";
    private static final String AUTO_UPDATE_ENABLED_PREFERENCES_KEY = "settings_auto_update_enabled_key";
    private static final String NEAREST_NODES_MAX_DISTANCE_PREFERENCES_KEY = "settings_nearest_nodes_max_distance_key";
    private static final String LOCATION_REQUEST_PRIORITY_PREFERENCES_KEY = "settings_location_request_priority_key";

    private Context context;

    public ImbusSharedPreferences(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: each call builds a new wrapper, which holds only the Context.
     */
    public static ImbusSharedPreferences getInstance(Context context) {
        return new ImbusSharedPreferences(context);
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns "" when nothing was stored. The string is returned as stored, with no parsing of its
     * contents here.
     */
    public String getFavouriteRoutes() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String result = "";
        if (sharedPreferences.contains(FAVOURITE_ROUTES_PREFERENCES_KEY)) {
            result = sharedPreferences.getString(FAVOURITE_ROUTES_PREFERENCES_KEY, "");
        }
        return result;
    }

    public void setFavouriteRoutes(String routeIds) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(FAVOURITE_ROUTES_PREFERENCES_KEY, routeIds);
        editor.apply();
    }

    public String getFavouriteNodeLabels() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String result = "";
        if (sharedPreferences.contains(FAVOURITE_NODE_LABELS_PREFERENCES_KEY)) {
            result = sharedPreferences.getString(FAVOURITE_NODE_LABELS_PREFERENCES_KEY, "");
        }
        return result;
    }

    public void setFavouriteNodeLabels(String nodeLabels) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(FAVOURITE_NODE_LABELS_PREFERENCES_KEY, nodeLabels);
        editor.apply();
    }

    public void setAutoUpdateEnabled(boolean autoUpdateEnabled) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(AUTO_UPDATE_ENABLED_PREFERENCES_KEY, autoUpdateEnabled);
        editor.apply();
    }

    /**
     * Defaults to true, so auto-update stays on until setAutoUpdateEnabled(false) has been called.
     */
    public boolean isAutoUpdateEnabled() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        boolean result = true;
        if (sharedPreferences.contains(AUTO_UPDATE_ENABLED_PREFERENCES_KEY)) {
            result = sharedPreferences.getBoolean(AUTO_UPDATE_ENABLED_PREFERENCES_KEY, true);
        }
        return result;
    }

    /**
     * The value is kept as a decimal string, not an int, so getNearestNodesMaxDistance must parse
     * it; e.g. 750 is stored as "750" and read back as 750.
     */
    public void setNearestNodesMaxDistance(int nearestNodesMaxDistance) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String str = Integer.toString(nearestNodesMaxDistance);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEAREST_NODES_MAX_DISTANCE_PREFERENCES_KEY, str);
        editor.apply();
    }

    /**
     * The default comes from the nearest_nodes_max_distance_default string resource and is parsed
     * even when a stored value exists. Integer.parseInt throws NumberFormatException if either
     * that resource or the stored string is not a plain decimal integer.
     */
    public int getNearestNodesMaxDistance() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String defaultValueStr = context.getResources().getString(R.string.nearest_nodes_max_distance_default);
        int defaultValue = Integer.parseInt(defaultValueStr);
        int nearestNodesMaxDistance = defaultValue;
        if (sharedPreferences.contains(NEAREST_NODES_MAX_DISTANCE_PREFERENCES_KEY)) {
            nearestNodesMaxDistance = Integer.parseInt(sharedPreferences.getString(NEAREST_NODES_MAX_DISTANCE_PREFERENCES_KEY, defaultValueStr));
        }
        return nearestNodesMaxDistance;
    }

    public void setLocationRequestPriority(int locationRequestPriority) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String str = Integer.toString(locationRequestPriority);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOCATION_REQUEST_PRIORITY_PREFERENCES_KEY, str);
        editor.apply();
    }

    /**
     * Same string-backed scheme as the max distance: the resource default is used when the key is
     * absent, and a non-numeric stored value or default makes parsing throw.
     */
    public int getLocationRequestPriority() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String defaultValueStr = context.getResources().getString(R.string.location_request_priority_default);
        int defaultValue = Integer.parseInt(defaultValueStr);
        int locationRequestPriority = defaultValue;
        if (sharedPreferences.contains(LOCATION_REQUEST_PRIORITY_PREFERENCES_KEY)) {
            locationRequestPriority = Integer.parseInt(sharedPreferences.getString(LOCATION_REQUEST_PRIORITY_PREFERENCES_KEY, defaultValueStr));
        }
        return locationRequestPriority;
    }

    public void setLastAutoUpdateTimestamp(long lastAutoUpdateTimestamp) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(LAST_AUTO_UPDATE_TIMESTAMP, lastAutoUpdateTimestamp);
        editor.apply();
    }

    /**
     * Returns 0 when no timestamp was ever stored; InformationActivity stores
     * System.currentTimeMillis() here after a successful download.
     */
    public long getLastAutoUpdateTimestamp() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        long result = 0;
        if (sharedPreferences.contains(LAST_AUTO_UPDATE_TIMESTAMP)) {
            result = sharedPreferences.getLong(LAST_AUTO_UPDATE_TIMESTAMP, 0);
        }
        return result;
    }

    /**
     * Unlike the other getters this reads directly with default false, which gives the same result
     * as a contains() check first.
     */
    public boolean wasStartupDialogShown() {
        return getSharedPreferences().getBoolean(STARTUP_DIALOG_SHOWN, false);
    }

    public void setStartupDialogShown(boolean startupDialogShown) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(STARTUP_DIALOG_SHOWN, startupDialogShown);
        editor.apply();
    }
}
