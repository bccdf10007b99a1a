/*
 * Backs the node-list screens with state that outlives the views. It loads node labels from the
 * SQLite timetable file into adapter rows and keeps the latest location fix from the fused
 * location callbacks. It writes a distance into each row from that fix, keeps favourite labels in
 * a set saved to shared preferences, and picks the empty-view state of the nearest-nodes list.
 * Location work runs in order: onRequestLocationUpdates starts the timing traces, then
 * onLocationAvailability and onLocationResult update lastLocation. Next, updateNodeLabelDistances
 * fills in the rows stored with setNodeLabelAdapterItems, and areNearestNodesInitialized checks
 * whether that chain has completed.
 */
package net.zalsatia.imbus.application.node;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusApplication;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.node.nearest.NearestNodesEmptyViewState;
import net.zalsatia.imbus.application.permission.PermissionDeniedAction;
import net.zalsatia.imbus.application.text.DistanceFormatter;
import net.zalsatia.imbus.application.util.StringCollectionSerializer;
import net.zalsatia.smarttimetable2.model.NodeLabel;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

import org.xmlpull.v1.XmlPullParserException;

public class NodeListViewModel extends AndroidViewModel {

    /**
     * Resolved once in the constructor from the settings directory; each
     * createNodeLabelAdapterItems call opens this same file.
     */
    private String timetableFile;
    private DistanceFormatter distanceFormatter;
    private StringCollectionSerializer stringCollectionSerializer;
    /**
     * In-memory copy of the favourites; every add, remove or clear rewrites the whole set to
     * shared preferences.
     */
    private Set<String> favouriteNodeLabels;

    /**
     * Elapsed-realtime stamp taken when updates are requested; the callbacks subtract it to log
     * how many milliseconds the first availability and the first fix took.
     */
    private long requestLocationUpdatesTime;
    private Location lastLocation;
    /**
     * Non-null from onRequestLocationUpdates until the first positive availability report stops
     * it; it is nulled after stopping so it is never stopped twice.
     */
    private Trace firstLocationAvailableReturnedTrace;
    private Trace firstLocationReturnedTrace;
    /**
     * Tri-state set only through setLocationAvailable: null means not yet known, and the checks
     * below treat only FALSE as unavailable, so null does not block the nearest-nodes flow.
     */
    private Boolean locationAvailable;

    private boolean locationPermissionGranted;
    private PermissionDeniedAction locationPermissionDeniedAction;

    private NodeLabelAdapterItems nodeLabelAdapterItems;
    /**
     * Set from outside; areNearestNodesInitialized needs it true before it reports a ready
     * nearest-nodes list.
     */
    private boolean distancesCalculated;

    private NodeLabelViewRowBuilder rowBuilder;

    /**
     * Reads settings and shared preferences synchronously, so the timetable path and the
     * favourites are ready before any other call.
     */
    public NodeListViewModel(@NonNull Application application) {
        super(application);
        ImbusLog.d(this, "ctor()");

        distanceFormatter = new DistanceFormatter();
        stringCollectionSerializer = new StringCollectionSerializer();

        // Starts as unknown rather than false, so the empty view does not show
        // LOCATION_UNAVAILABLE before any report.
        locationAvailable = null;
        locationPermissionDeniedAction = PermissionDeniedAction.ALLOW;

        rowBuilder = new NodeLabelViewRowBuilder();

        String timetableDirectory = getSettings().getTimetableDirectory();
        SmartTimetableFileManager smartTimetableFileManager = new SmartTimetableFileManager(timetableDirectory);
        timetableFile = smartTimetableFileManager.getTimetableFile();

        favouriteNodeLabels = new HashSet<>();
        // Deserialized into a fresh HashSet, so duplicate stored labels collapse into one entry.
        stringCollectionSerializer.deserialize(getSharedPreferences().getFavouriteNodeLabels(), favouriteNodeLabels);
    }

    public int getNearestNodesMaxDistance() {
        ImbusLog.d(this, "getNearestNodesMaxDistance()");
        int maxDistance = getSharedPreferences().getNearestNodesMaxDistance();
        ImbusLog.d(this, String.format(Locale.getDefault(),
                " * NearestNodesMaxDistance: %d", maxDistance));
        return maxDistance;
    }

    public Location getLastLocation() {
        ImbusLog.d(this, String.format(Locale.getDefault(),
                "getLastLocation(): %s",
                lastLocation != null ? lastLocation.toString() : "null"
        ));
        return lastLocation;
    }

    /**
     * Builds a new request on each call: the priority is passed through unchanged from
     * preferences, the interval is 5000 ms and the fastest interval is 1000 ms.
     */
    public LocationRequest createLocationRequest() {
        ImbusLog.d(this, "createLocationRequest()");
        int priority = getSharedPreferences().getLocationRequestPriority();
        ImbusLog.d(this, String.format(Locale.getDefault(),
                " * locationRequest.priority: %d", priority));

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(priority);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);

        return locationRequest;
    }

    /**
     * Opens the timetable storage for this call only, reads every node label and builds rows that
     * have no distances until updateNodeLabelDistances runs. Open and read failures propagate to
     * the caller.
     */
    public NodeLabelAdapterItems createNodeLabelAdapterItems()
            throws XmlPullParserException, StorageException {
        ImbusLog.d(this, "createNodeLabelAdapterItems()");

        final Context context = getApplicationContext();
        // Kept null until construction succeeds, so the finally block skips close when the
        // SQLiteStorage constructor throws.
        SQLiteStorage storage = null;
        try {
            storage = new SQLiteStorage(context, timetableFile);
            storage.open();

            final List<NodeLabel> nodeLabels = storage.getNodeLabels().getAll();
            final List<NodeLabelViewRow> items = rowBuilder.build(nodeLabels);
            return new NodeLabelAdapterItems(items);
        }
        finally {
            if (storage != null) {
                try {
                    // A failure while closing is only logged, so it neither replaces the returned
                    // items nor hides an exception thrown by the read.
                    storage.close();
                }
                catch (StorageException e) {
                    ImbusLog.e(this, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Checks run in priority order: the Play Services error codes first, then location
     * availability, then permission, with NO_NEAREST_NODES as the fallback. For example, services
     * SUCCESS, availability still null and permission not granted gives
     * LOCATION_PERMISSION_DENIED. Codes not listed here, SUCCESS included, fall through to the
     * location checks.
     */
    public NearestNodesEmptyViewState getNearestNodesFragmentEmptyViewState() {
        ImbusLog.d(this, "getNearestNodesFragmentEmptyViewState()");
        int playServicesAvailabilityState = isGooglePlayServicesAvailable();

        if (ConnectionResult.SERVICE_MISSING == playServicesAvailabilityState) {
            return NearestNodesEmptyViewState.GOOGLE_PLAY_SERVICES_MISSING;
        }

        if (ConnectionResult.SERVICE_UPDATING == playServicesAvailabilityState) {
            return NearestNodesEmptyViewState.GOOGLE_PLAY_SERVICES_UPDATING;
        }

        if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == playServicesAvailabilityState) {
            return NearestNodesEmptyViewState.GOOGLE_PLAY_SERVICES_VERSION_UPDATE_REQUIRED;
        }

        if (ConnectionResult.SERVICE_DISABLED == playServicesAvailabilityState) {
            return NearestNodesEmptyViewState.GOOGLE_PLAY_SERVICES_DISABLED;
        }

        if (ConnectionResult.SERVICE_INVALID == playServicesAvailabilityState) {
            return NearestNodesEmptyViewState.GOOGLE_PLAY_SERVICES_INVALID;
        }

        // A null availability is not FALSE, so an unknown state goes on to the permission check.
        if (Boolean.FALSE == isLocationAvailable()) {
            return NearestNodesEmptyViewState.LOCATION_UNAVAILABLE;
        }

        // The primitive result is boxed here; the branch is taken when permission has not been
        // granted.
        if (Boolean.FALSE == getLocationPermissionGranted()) {
            return NearestNodesEmptyViewState.LOCATION_PERMISSION_DENIED;
        }

        return NearestNodesEmptyViewState.NO_NEAREST_NODES;
    }

    public NodeLabelAdapterItems getNodeLabelAdapterItems() {
        ImbusLog.d(this, "getNodeLabelAdapterItems()");
        return nodeLabelAdapterItems;
    }

    public void setNodeLabelAdapterItems(NodeLabelAdapterItems nodeLabelAdapterItems) {
        ImbusLog.d(this, "setNodeLabelAdapterItems()");
        this.nodeLabelAdapterItems = nodeLabelAdapterItems;
    }

    /**
     * Returns true only when rows exist and a location fix is known. Without a fix, every row is
     * still rewritten with a null distance and an empty string. For example, lastLocation null and
     * 3 rows gives 3 blanked rows and false. Without rows, nothing changes and it returns false.
     */
    public boolean updateNodeLabelDistances() {
        ImbusLog.d(this, "updateNodeLabelDistances()");
        boolean result = false;

        if (nodeLabelAdapterItems != null) {
            // Reads the field once so the whole loop uses one fix.
            Location currentLocation = lastLocation;
            List<NodeLabelViewRow> items = nodeLabelAdapterItems.getItems();
            ImbusLog.d(this, String.format(
                    "updateNodeLabelDistances() hasCurrentLocation=%s",
                    Boolean.toString(currentLocation != null)));

            for (NodeLabelViewRow item : items) {
                final Location nodeLabelLocation = item.getLocation();
                if (nodeLabelLocation != null) {
                    // Location.distanceTo gives the straight-line distance in metres; the
                    // formatter turns it into display text.
                    Float distance = currentLocation != null
                            ? currentLocation.distanceTo(item.getLocation())
                            : null;
                    String distanceString = (distance != null)
                            ? distanceFormatter.format(distance)
                            : "";
                    item.setDistance(distance);
                    item.setFormattedDistance(distanceString);
                }
                else {
                    item.setDistance(null);
                    item.setFormattedDistance("");
                }
            }

            if (currentLocation != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns false only when Play Services returns SUCCESS, permission is granted and
     * availability is not FALSE, and one of fix, rows or calculated flag is still missing. For
     * example, services missing gives true at once, while all prerequisites met with no fix yet
     * gives false.
     */
    public boolean areNearestNodesInitialized() {
        ImbusLog.d(this, "areNearestNodesInitialized()");
        boolean result = true;

        if (isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS &&
                getLocationPermissionGranted() &&
                Boolean.FALSE != isLocationAvailable()) {
            if (getLastLocation() == null ||
                    getNodeLabelAdapterItems() == null ||
                    !areDistancesCalculated()) {
                result = false;
            }
        }

        ImbusLog.d(this, String.format(
                "areNearestNodesInitialized(): %s",
                Boolean.toString(result)));

        return result;
    }

    /**
     * A label already present leaves the set unchanged, but the preferences are still rewritten.
     */
    public void addFavouriteNodeLabel(String nodeLabel) {
        ImbusLog.d(this, "addFavouriteNodeLabel()");
        favouriteNodeLabels.add(nodeLabel);
        saveFavouriteNodeLabels();
    }

    public void removeFavouriteNodeLabel(String nodeLabel) {
        ImbusLog.d(this, "removeFavouriteNodeLabel()");
        favouriteNodeLabels.remove(nodeLabel);
        saveFavouriteNodeLabels();
    }

    public void clearFavouriteNodeLabels() {
        ImbusLog.d(this, "clearFavouriteNodeLabels()");
        favouriteNodeLabels.clear();
        saveFavouriteNodeLabels();
    }

    /**
     * Returns the live set rather than a copy; changes made through it are not saved until the
     * next add, remove or clear.
     */
    public Set<String> getFavouriteNodeLabels() {
        ImbusLog.d(this, "getFavouriteNodeLabels()");
        return favouriteNodeLabels;
    }

    /**
     * Returns the raw ConnectionResult code that the empty-view and readiness checks compare
     * against.
     */
    public int isGooglePlayServicesAvailable() {
        ImbusLog.d(this, "isGooglePlayServicesAvailable()");
        return getGoogleApiAvailability().isGooglePlayServicesAvailable(getApplicationContext());
    }

    public void setLocationAvailable(Boolean value) {
        this.locationAvailable = value;
    }
    public Boolean isLocationAvailable() {
        return this.locationAvailable;
    }

    public void setLocationPermissionGranted(boolean value) {
        locationPermissionGranted = value;
    }
    public boolean getLocationPermissionGranted() {
        return locationPermissionGranted;
    }

    public void setDistancesCalculated(boolean value) {
        distancesCalculated = value;
    }
    public boolean areDistancesCalculated() {
        return distancesCalculated;
    }

    public void setLocationPermissionDeniedAction(PermissionDeniedAction action) {
        this.locationPermissionDeniedAction = action;
    }
    public PermissionDeniedAction getLocationPermissionDeniedAction() {
        return this.locationPermissionDeniedAction;
    }

    /**
     * Must run before the location callbacks for timing to be reported; each trace started here is
     * stopped at most once by its callback.
     */
    public void onRequestLocationUpdates() {
        ImbusLog.d(this, "onRequestLocationUpdates()");
        requestLocationUpdatesTime = SystemClock.elapsedRealtime();
        firstLocationAvailableReturnedTrace = getAnalytics().startFirstLocationAvailableReturned();
        firstLocationReturnedTrace = getAnalytics().startFirstLocationReturned();
    }

    /**
     * The first report with availability true stops its trace. Any report with availability false
     * drops the last fix, so later distance updates blank the rows instead of using a stale fix.
     */
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        ImbusLog.d(this, "onLocationAvailability()");
        if (locationAvailability != null) {
            ImbusLog.d(this, String.format(Locale.getDefault(),
                    " * isLocationAvailable: %s", Boolean.toString(locationAvailability.isLocationAvailable())));

            if (locationAvailability.isLocationAvailable() && firstLocationAvailableReturnedTrace != null) {
                final Object[] logArgs = {SystemClock.elapsedRealtime() - requestLocationUpdatesTime};
                ImbusLog.d(this, String.format(Locale.getDefault(),
                        "onLocationAvailability() [%d ms]", logArgs));
                firstLocationAvailableReturnedTrace.stop();
                firstLocationAvailableReturnedTrace = null;
            }

            if (!locationAvailability.isLocationAvailable()) {
                lastLocation = null;
            }
        }
    }

    /**
     * Logs and stops the first-fix trace only for a non-null fix, but then stores the result's
     * last location even when that is null, which clears the known fix.
     */
    public void onLocationResult(LocationResult locationResult) {
        ImbusLog.d(this, "onLocationResult()");
        if (locationResult != null) {
            ImbusLog.d(this, String.format(
                    " * locationResult.getLastLocation(): %s",
                    locationResult.getLastLocation() != null ? locationResult.getLastLocation().toString() : "null"
            ));

            if (locationResult.getLastLocation() != null && firstLocationReturnedTrace != null) {
                final Object[] logArgs = {SystemClock.elapsedRealtime() - requestLocationUpdatesTime};
                ImbusLog.d(this, String.format(Locale.getDefault(),
                        "onLocationResult() [%d ms]", logArgs));
                firstLocationReturnedTrace.stop();
                firstLocationReturnedTrace = null;
            }

            lastLocation = locationResult.getLastLocation();
        }
    }

    /**
     * Drops the row builder and both trace references without stopping the traces.
     */
    @Override
    protected void onCleared() {
        rowBuilder = null;
        firstLocationAvailableReturnedTrace = null;
        firstLocationReturnedTrace = null;
    }

    /**
     * Serializes the whole set on every change rather than storing a single entry.
     */
    private void saveFavouriteNodeLabels() {
        String s = stringCollectionSerializer.serialize(favouriteNodeLabels);
        getSharedPreferences().setFavouriteNodeLabels(s);
    }

    private Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }
    private GoogleApiAvailability getGoogleApiAvailability() {
        return getImbusApplication().getGoogleApiAvailability();
    }
    private ImbusSettings getSettings() {
        return getImbusApplication().getSettings();
    }
    private ImbusSharedPreferences getSharedPreferences() {
        return getImbusApplication().getSharedPreferences();
    }
    private ImbusAnalytics getAnalytics() {
        return getImbusApplication().getAnalytics();
    }
    /**
     * Casts the Application, so it fails with ClassCastException if the app's Application is not
     * an ImbusApplication.
     */
    private ImbusApplication getImbusApplication() {
        return (ImbusApplication)getApplication();
    }
}
