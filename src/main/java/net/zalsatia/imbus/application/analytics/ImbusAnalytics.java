/*
 * Thin wrapper over Firebase Analytics and Firebase Performance. The logging methods send named
 * events, some with a parameter bundle. The trace methods each create a named performance trace,
 * start it and return it, and the caller ends the measurement by stopping that trace. The wrapper
 * keeps no state beyond the two library instances it was built with.
 */
package net.zalsatia.imbus.application.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public final class ImbusAnalytics {

    private static final String PARAM_MAIN_ACTIVITY_LIST_ITEM = "main_activity_list_item";

    private static final String EVENT_DOWNLOAD_TIMETABLE_CLICK = "download_timetable_click";

    private static final String EVENT_DELETE_TIMETABLE_CLICK = "delete_timetable_click";

    private static final String EVENT_START_GOOGLE_MAPS = "start_google_maps";

    private static final String EVENT_TIMETABLE_UPDATED = "timetable_updated";

    private static final String PARAM_FILENAME = "filename";

    private static final String PARAM_TIME = "time";

    private static final String PARAM_LOCATION_AVAILABLE = "location_available";

    private static final String EVENT_LOCATION_AVAILABILITY = "location_availability";

    private static final String TRACE_UPDATE_TIMETABLE_BACKGROUND = "update_timetable_background";

    private static final String TRACE_FILL_ROUTE_LIST = "fill_route_list";

    private static final String TRACE_FILL_ROUTE_DIRECTIONS = "fill_route_directions";

    private static final String TRACE_FIRST_LOCATION_AVAILABLE_RETURNED = "first_location_available_returned";

    private static final String TRACE_FIRST_LOCATION_RETURNED = "first_location_returned";

    /**
     * Not a singleton itself: every call allocates a new wrapper around the library's shared
     * instances. The context is used only to obtain the analytics instance.
     */
    public static ImbusAnalytics getInstance(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();

        return new ImbusAnalytics(firebaseAnalytics, firebasePerformance);
    }

    private FirebaseAnalytics firebaseAnalytics;

    private FirebasePerformance firebasePerformance;

    private ImbusAnalytics(FirebaseAnalytics firebaseAnalytics, FirebasePerformance firebasePerformance) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.firebasePerformance = firebasePerformance;
    }

    /**
     * Reports the selection with the standard select-content event. The title becomes the item id,
     * and a fixed content type marks the selection as coming from the main list.
     */
    public void logMainActivityListItemSelected(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, title);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, PARAM_MAIN_ACTIVITY_LIST_ITEM);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logDownloadTimetableClick() {
        // A null bundle sends the event with no parameters; the two click events and the maps
        // event below do the same.
        firebaseAnalytics.logEvent(EVENT_DOWNLOAD_TIMETABLE_CLICK, null);
    }

    public void logDeleteTimetableClick() {
        firebaseAnalytics.logEvent(EVENT_DELETE_TIMETABLE_CLICK, null);
    }

    public void logStartGoogleMaps() {
        firebaseAnalytics.logEvent(EVENT_START_GOOGLE_MAPS, null);
    }

    /**
     * The filename is the event's only parameter.
     */
    public void logTimetableUpdated(String filename) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_FILENAME, filename);
        firebaseAnalytics.logEvent(EVENT_TIMETABLE_UPDATED, bundle);
    }

    /**
     * The trace is already running when it is returned; the caller must stop it to finish the
     * measurement.
     */
    public Trace startUpdateTimetableBackgroundTrace() {
        Trace trace = firebasePerformance.newTrace(TRACE_UPDATE_TIMETABLE_BACKGROUND);
        trace.start();
        return trace;
    }

    public Trace startFillRouteListTrace(String filename) {
        StringBuilder name = new StringBuilder();
        name.append(TRACE_FILL_ROUTE_LIST);
        // Appends the filename so each file gets its own trace name; for example, "a.db" gives
        // "fill_route_list_a.db". A null or empty filename leaves the bare name.
        if(!TextUtils.isEmpty(filename)) {
            name.append("_");
            name.append(filename);
        }
        Trace trace = firebasePerformance.newTrace(name.toString());
        trace.start();
        return trace;
    }

    public Trace startFillRouteDirectionsTrace() {
        Trace trace = firebasePerformance.newTrace(TRACE_FILL_ROUTE_DIRECTIONS);
        trace.start();
        return trace;
    }

    /**
     * These two location traces follow the same pattern and are returned already started.
     */
    public Trace startFirstLocationAvailableReturned() {
        Trace trace = firebasePerformance.newTrace(TRACE_FIRST_LOCATION_AVAILABLE_RETURNED);
        trace.start();
        return trace;
    }

    public Trace startFirstLocationReturned() {
        Trace trace = firebasePerformance.newTrace(TRACE_FIRST_LOCATION_RETURNED);
        trace.start();
        return trace;
    }
}
