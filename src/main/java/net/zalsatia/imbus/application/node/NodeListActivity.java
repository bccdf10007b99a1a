/*
 * Hosts a tabbed screen with three node label lists (all, favourites, nearest) that share one base
 * adapter, backed by a view model that holds the data. onCreate builds the adapters and starts
 * FillNodeLabelListAsyncTask. Its result fills the shared adapter and then starts
 * UpdateNodeLocationAsyncTask, which recomputes distances and refreshes the adapters. onStart runs
 * the location permission flow through PermissionRequestorHelper; on a grant a fused location
 * callback is registered, and each location or availability event starts a fresh distance task.
 * onStop removes the callback and onDestroy cancels both tasks, while fragments receive adapters
 * and current state whenever they attach.
 */
package net.zalsatia.imbus.application.node;

import android.Manifest;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.metrics.AddTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.ad.AdViewManager;
import net.zalsatia.imbus.application.node.all.AllNodesFragment;
import net.zalsatia.imbus.application.node.favourite.FavouriteNodeLabelAdapter;
import net.zalsatia.imbus.application.node.favourite.FavouriteNodesFragment;
import net.zalsatia.imbus.application.node.nearest.NearestNodeLabelAdapter;
import net.zalsatia.imbus.application.node.nearest.NearestNodesEmptyViewState;
import net.zalsatia.imbus.application.node.nearest.NearestNodesFragment;
import net.zalsatia.imbus.application.permission.PermissionDeniedAction;
import net.zalsatia.imbus.application.settings.SettingsActivity;
import net.zalsatia.imbus.application.util.AlertDialogUtil;
import net.zalsatia.imbus.application.util.PermissionRequestorHelper;
import net.zalsatia.smarttimetable2.model.StorageException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements NodeLabelAdaptersSetup through setupAdapters, which the load task's success path
 * reaches.
 */
public class NodeListActivity extends AppCompatActivity implements NodeLabelAdaptersSetup {

    /**
     * Passed to the permission helper, which gets the system's answer back through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Obtained through ViewModelProviders.of(this), so it holds favourites, permission state,
     * location state and distances for this screen.
     */
    private NodeListViewModel viewModel;

    private AdViewManager adViewManager;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private FavouriteNodesFragment favouriteNodesFragment;
    private AllNodesFragment allNodesFragment;
    private NearestNodesFragment nearestNodesFragment;

    /**
     * The nearest and favourite adapters are both constructed with allNodeLabelAdapter as their
     * source.
     */
    private NodeLabelAdapter allNodeLabelAdapter;
    private FavouriteNodeLabelAdapter favouriteNodeLabelAdapter;
    private NearestNodeLabelAdapter nearestNodeLabelAdapter;

    private PermissionRequestorHelper permissionRequestorHelper;
    /**
     * Null when Google Play services did not report SUCCESS in onCreate.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Non-null only while updates are registered, so it doubles as the registration flag for
     * register and unregister.
     */
    private LocationCallback locationCallback;
    /**
     * Latest distance task; updateNodeLocationsAsync cancels it before starting a replacement.
     */
    private UpdateNodeLocationAsyncTask asyncTaskUpdateNodeLocations;
    private AsyncTask<Void, Boolean, FillNodeLabelListResult> asyncTaskFillNodeLabelList;

    /**
     * Remembered so that a fragment attaching later shows the current spinner state in
     * onAttachFragment.
     */
    private boolean allAndFavouritesProgressVisible = false;
    private boolean nearestProgressVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImbusLog.d(this, "onCreate()");

        // The view model must exist before initializeFragmentDependencies reads favourites and the
        // max distance from it.
        viewModel = ViewModelProviders.of(this).get(NodeListViewModel.class);
        // Runs before super.onCreate because on recreation the fragment manager restores fragments
        // inside super.onCreate, which calls onAttachFragment, and that hands these adapters to
        // the fragments, so they must already exist.
        initializeFragmentDependencies();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.node_list_activity);

        viewPager = findViewById(R.id.pagerNodes);
        tabLayout = findViewById(R.id.tabLayoutNodes);

        setSupportActionBar(findViewById(R.id.toolbarNodes));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.nodes);
            // DISPLAY_HOME_AS_UP shows the up arrow, which onSupportNavigateUp handles by
            // finishing.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        NodeFragmentPagerAdapter nodeFragmentPagerAdapter = new NodeFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(nodeFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        adViewManager = new AdViewManager(this, R.id.adViewNodes);
        adViewManager.tryLoad();

        permissionRequestorHelper = createPermissionRequestorHelper();
        // Records the current permission state before the request flow in onStart, so the nearest
        // page's empty view starts out correct.
        viewModel.setLocationPermissionGranted(permissionRequestorHelper.checkPermission());

        // Without a client the location callback is never registered, because onStart only runs
        // the permission flow under this same condition.
        fusedLocationClient = ((viewModel.isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS)
            ? LocationServices.getFusedLocationProviderClient(this)
            : null
        );

        // Kept so onDestroy can cancel it.
        asyncTaskFillNodeLabelList = fillNodeLabelListAsync();
    }

    @Override
    protected void onStart() {
        ImbusLog.d(this, "onStart()");
        super.onStart();

        // Read again on every start because the settings screen, opened from the nearest page, may
        // have changed it; updateItems then reapplies the limit.
        int nearestNodesMaxDistance = viewModel.getNearestNodesMaxDistance();
        ImbusLog.d(this, String.format(Locale.getDefault(), "Nearest Nodes Max Distance: %d", nearestNodesMaxDistance));
        if (nearestNodeLabelAdapter != null) {
            nearestNodeLabelAdapter.setMaxDistance(nearestNodesMaxDistance);
            nearestNodeLabelAdapter.updateItems();

            ImbusLog.d(this, String.format(Locale.getDefault(), "nearestNodeLabelAdapter.count = %d", nearestNodeLabelAdapter.getCount()));
        }

        if (viewModel.isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS) {
            permissionRequestorHelper.execute();
        }
    }

    @Override
    protected void onResume() {
        ImbusLog.d(this, "onResume()");
        super.onResume();
        adViewManager.resume();
    }

    @Override
    protected void onPause() {
        ImbusLog.d(this, "onPause()");
        adViewManager.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ImbusLog.d(this, "onStop()");
        super.onStop();
        // Location updates stop while the screen is hidden; the next onStart runs the permission
        // flow again, and a grant registers the callback anew.
        unregisterLocationCallback();
    }

    /**
     * Set in onDestroy and checked by updateNodeLocationsAsync and onUpdateNodeLocationsCompleted,
     * so no new task starts and no result is applied afterwards.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onDestroy() {
        ImbusLog.d(this, "onDestroy()");
        isDestroyed = true;

        if (asyncTaskFillNodeLabelList != null) {
            // cancel(false) lets a running doInBackground finish but makes AsyncTask deliver to
            // onCancelled instead of onPostExecute.
            asyncTaskFillNodeLabelList.cancel(false);
        }

        if (asyncTaskUpdateNodeLocations != null) {
            asyncTaskUpdateNodeLocations.cancel(false);
        }

        adViewManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        ImbusLog.d(this, String.format("onAttachFragment(%s)", fragment));
        // Fragments may attach before or after the data loads, so each branch caches the fragment
        // and pushes its adapter and the stored progress state into it.
        if (fragment instanceof NearestNodesFragment) {
            nearestNodesFragment = (NearestNodesFragment)fragment;
            nearestNodesFragment.setAdapter(nearestNodeLabelAdapter);
            nearestNodesFragment.setIndeterminateProgressVisibility(nearestProgressVisible);
            nearestNodesFragment.setOnNearestNodesSettingsClickListener(v -> SettingsActivity.startActivity(NodeListActivity.this));
            // The nearest page also needs its permission button and empty view state, which were
            // skipped if it was not yet attached.
            updateLocationPermissionDeniedAction();
            updateNearestNodesFragmentEmptyViewState();
        }
        else if (fragment instanceof FavouriteNodesFragment) {
            favouriteNodesFragment = (FavouriteNodesFragment)fragment;
            favouriteNodesFragment.setAdapter(favouriteNodeLabelAdapter);
            favouriteNodesFragment.setIndeterminateProgressVisibility(allAndFavouritesProgressVisible);
        }
        else if (fragment instanceof AllNodesFragment) {
            allNodesFragment = (AllNodesFragment)fragment;
            allNodesFragment.setAdapter(allNodeLabelAdapter);
            allNodesFragment.setIndeterminateProgressVisibility(allAndFavouritesProgressVisible);
        }

        super.onAttachFragment(fragment);
    }

    private AsyncTask<Void, Boolean, FillNodeLabelListResult> fillNodeLabelListAsync() {
        // The task holds the activity only through a weak reference.
        return new FillNodeLabelListAsyncTask(this).execute();
    }

    private void initializeFragmentDependencies() {
        // The base adapter starts with no rows; setupAdapters fills it once the background load
        // succeeds.
        ArrayList<NodeLabelViewRow> noneNodeLabelViewRows = new ArrayList<>();

        /* Adapters */
        allNodeLabelAdapter = new NodeLabelAdapter(this, noneNodeLabelViewRows, viewModel.getFavouriteNodeLabels());
        allNodeLabelAdapter.setOnFavouriteNodeLabelCheckedChangedListener(this::onFavouriteNodeLabelCheckedChanged);

        int nearestNodesMaxDistance = viewModel.getNearestNodesMaxDistance();
        ImbusLog.d(this, String.format(Locale.getDefault(),"Nearest Nodes Max Distance: %d", nearestNodesMaxDistance));
        // Built over the base adapter together with the max distance read just above; onStart
        // later refreshes that distance.
        nearestNodeLabelAdapter = new NearestNodeLabelAdapter(allNodeLabelAdapter, nearestNodesMaxDistance);

        favouriteNodeLabelAdapter = new FavouriteNodeLabelAdapter(allNodeLabelAdapter, viewModel.getFavouriteNodeLabels());
    }

    /**
     * AddTrace records a Firebase Performance trace around this call, which runs on the load
     * task's worker thread.
     */
    @AddTrace(name = "NodeListActivity.doFillNodeLabelListInBackground()")
    private NodeLabelAdapterItems doFillNodeLabelListInBackground() throws StorageException, XmlPullParserException {
        return viewModel.createNodeLabelAdapterItems();
    }

    /**
     * Runs on the UI thread after a successful load: fills the adapters, then shows the nearest
     * spinner state and starts the first distance update.
     */
    private void onFillNodeLabelListPostExecute(NodeLabelAdapterItems nodeLabelAdapterItems) {
        ImbusLog.d(this, "onFillNodeLabelListPostExecute()");
        setupAdapters(nodeLabelAdapterItems);
        onInitTaskCompleted();
    }

    /**
     * Returns false when the nearest fragment is not attached yet; onAttachFragment applies the
     * state once it attaches.
     */
    private boolean updateNearestNodesFragmentEmptyViewState() {
        ImbusLog.d(this, "updateNearestNodesFragmentEmptyViewState()");
        if (nearestNodesFragment != null) {
            NearestNodesEmptyViewState emptyViewState = viewModel.getNearestNodesFragmentEmptyViewState();

            nearestNodesFragment.setEmptyViewState(emptyViewState);
            ImbusLog.d(this, String.format("updateNearestNodesFragmentEmptyViewState(): emptyViewState=%s", emptyViewState));
            return true;
        }
        return false;
    }

    private void updateLocationPermissionDeniedAction() {
        if (nearestNodesFragment != null) {
            // ALLOW asks for the permission again in the app, APPLICATION_SETTINGS opens the app's
            // details screen; any other value leaves the text and listener unchanged.
            switch (viewModel.getLocationPermissionDeniedAction()) {
                case ALLOW:
                    nearestNodesFragment.setResolveLocationPermissionDeniedText(getString(R.string.grant_permission));
                    nearestNodesFragment.setOnResolveLocationPermissionDeniedClickListener(v -> permissionRequestorHelper.requestPermission());
                    break;
                case APPLICATION_SETTINGS:
                    nearestNodesFragment.setResolveLocationPermissionDeniedText(getString(R.string.settings));
                    nearestNodesFragment.setOnResolveLocationPermissionDeniedClickListener(v -> permissionRequestorHelper.showApplicationDetailsSettings());
                    break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Listener set on the base adapter. It updates the favourites in the view model and shows a
     * toast, then the favourite adapter rebuilds its items while the other two only redraw.
     */
    protected void onFavouriteNodeLabelCheckedChanged(NodeLabelViewRow buttonView, boolean isChecked) {
        String nodeLabelText = buttonView.getText();
        if (isChecked) {
            viewModel.addFavouriteNodeLabel(nodeLabelText);
            Toast.makeText(this, String.format(getString(R.string.favourite_node_added_toast_text), nodeLabelText), Toast.LENGTH_SHORT).show();
        }
        else {
            viewModel.removeFavouriteNodeLabel(nodeLabelText);
            Toast.makeText(this, String.format(getString(R.string.favourite_node_removed_toast_text), nodeLabelText), Toast.LENGTH_SHORT).show();
        }

        if (favouriteNodeLabelAdapter != null) {
            favouriteNodeLabelAdapter.updateItems();
        }

        if (allNodeLabelAdapter != null) {
            allNodeLabelAdapter.notifyDataSetChanged();
        }

        if (nearestNodeLabelAdapter != null) {
            nearestNodeLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupAdapters(NodeLabelAdapterItems nodeLabelAdapterItems) {
        // The base adapter gets the items first, then the view model keeps them for the distance
        // calculations and later reads.
        allNodeLabelAdapter.setItems(nodeLabelAdapterItems);
        viewModel.setNodeLabelAdapterItems(nodeLabelAdapterItems);
    }

    public void setAllAndFavouritesProgressVisibility(boolean visible) {
        allAndFavouritesProgressVisible = visible;
        if (favouriteNodesFragment != null) {
            favouriteNodesFragment.setIndeterminateProgressVisibility(visible);
        }
        if (allNodesFragment != null) {
            allNodesFragment.setIndeterminateProgressVisibility(visible);
        }
    }

    /**
     * Stores the flag even when the fragment is absent, so onAttachFragment can apply it later.
     */
    private void setNearestProgressVisibility(boolean visible) {
        nearestProgressVisible = visible;
        if (nearestNodesFragment != null) {
            nearestNodesFragment.setIndeterminateProgressVisibility(nearestProgressVisible);
        }
    }

    private void updateNearestNodesProgressVisibility() {
        // The spinner stays visible until the view model reports the nearest nodes as initialized.
        setNearestProgressVisibility(!viewModel.areNearestNodesInitialized());
    }

    private void onInitTaskCompleted() {
        ImbusLog.d(this, "onInitTaskCompleted()");

        updateNearestNodesProgressVisibility();
       updateNodeLocationsAsync();
    }

    /**
     * Returns false and starts nothing after onDestroy; otherwise returns true after starting a
     * task.
     */
    private boolean updateNodeLocationsAsync() {
        ImbusLog.d(this, "updateNodeLocationsAsync()");
        if (isDestroyed) {
            return false;
        }

        if (asyncTaskUpdateNodeLocations != null) {
            // Keeps at most one distance task: the older one is cancelled, so its result arrives
            // through onCancelled and is ignored.
            asyncTaskUpdateNodeLocations.cancel(false);
        }
        asyncTaskUpdateNodeLocations = new UpdateNodeLocationAsyncTask(this);
        asyncTaskUpdateNodeLocations.execute();
        return true;
    }

    private void onUpdateNodeLocationsPreExecute() {
        ImbusLog.d(this, "onUpdateNodeLocationsPreExecute()");
    }

    private boolean doUpdateNodeLocationsInBackground() {
        ImbusLog.d(this, "doUpdateNodeLocationsInBackground()");
        return viewModel.updateNodeLabelDistances();
    }

    private void onUpdateNodeLocationsCompleted(boolean calculated, boolean cancelled) {
        ImbusLog.d(this, "onUpdateNodeLocationsCompleted()");
        // A cancelled task has already been replaced by a newer one in updateNodeLocationsAsync,
        // so clearing the field here would drop the newer task's reference.
        if (!cancelled) {
            asyncTaskUpdateNodeLocations = null;
        }
        // Only a task that finished normally before onDestroy refreshes the adapters; cancelled or
        // late results are dropped.
        if (!isDestroyed && !cancelled) {
            if (allNodeLabelAdapter != null) {
                allNodeLabelAdapter.notifyDataSetChanged();
            }

            if (favouriteNodeLabelAdapter != null) {
                favouriteNodeLabelAdapter.updateItems();
            }

            if (nearestNodeLabelAdapter != null) {
                nearestNodeLabelAdapter.updateItems();
                ImbusLog.d(this, String.format(Locale.getDefault(), "nearestNodeLabelAdapter.count = %d", nearestNodeLabelAdapter.getCount()));
            }

            // Stored before the progress update so the visibility is recomputed from the new
            // state.
            viewModel.setDistancesCalculated(calculated);
            updateNearestNodesProgressVisibility();
        }
    }

    private PermissionRequestorHelper createPermissionRequestorHelper() {
        // Anonymous subclass that routes the helper's three outcomes into the view model and the
        // nearest page.
        return new PermissionRequestorHelper(this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSIONS_REQUEST_CODE) {
            @Override
            protected void onProvideRationale(final String permission, final int requestCode) {
                ImbusLog.i(this, "Displaying permission rationale to provide additional context.");
                viewModel.setLocationPermissionDeniedAction(PermissionDeniedAction.ALLOW);
                updateLocationPermissionDeniedAction();
            }

            @Override
            protected void onRequestPermissionGranted(final String permission, final int requestCode) {
                ImbusLog.d(this, "PermissionRequestorHelper.onRequestPermissionGranted()");
                viewModel.setLocationPermissionGranted(true);
                updateNearestNodesProgressVisibility();
                updateNearestNodesFragmentEmptyViewState();
                // The only place the location callback gets registered, so updates flow only after
                // a grant.
                registerLocationCallback();
            }

            @Override
            protected void onRequestPermissionDenied(final String permission, final int requestCode) {
                ImbusLog.d(this, "PermissionRequestorHelper.onRequestPermissionDenied()");
                viewModel.setLocationPermissionGranted(false);
                updateNearestNodesProgressVisibility();
                updateNearestNodesFragmentEmptyViewState();
                // When the helper says no rationale should be shown, the button leads to
                // application settings instead of asking again in the app.
                viewModel.setLocationPermissionDeniedAction(shouldProvideRationale() ? PermissionDeniedAction.ALLOW : PermissionDeniedAction.APPLICATION_SETTINGS);
                updateLocationPermissionDeniedAction();
            }
        };
    }

    /**
     * requestLocationUpdates needs the granted location permission; the null check keeps repeated
     * grants from registering a second callback.
     */
    private void registerLocationCallback() throws SecurityException {
        ImbusLog.d(this, "registerLocationCallback()");
        if (locationCallback == null) {
            LocationRequest locationRequest = viewModel.createLocationRequest();
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    viewModel.setLocationAvailable(locationAvailability.isLocationAvailable());
                    ImbusLog.d(this, String.format("LocationCallback.onLocationAvailability(isLocationAvailable=%s)", Boolean.toString(viewModel.isLocationAvailable())));
                    viewModel.onLocationAvailability(locationAvailability);
                    updateNearestNodesProgressVisibility();
                    updateNearestNodesFragmentEmptyViewState();
                    // Each availability change starts a new distance task, cancelling any that is
                    // still running.
                    updateNodeLocationsAsync();
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location location = locationResult.getLastLocation();
                    ImbusLog.d(this, String.format("LocationCallback.onLocationResult(lastLocation=%s)", location != null ? location.toString() : "(null)"));
                    viewModel.onLocationResult(locationResult);
                    updateNearestNodesProgressVisibility();
                    // Each location fix also starts a new distance task with the view model's
                    // updated location.
                    updateNodeLocationsAsync();
                }
            };

            viewModel.onRequestLocationUpdates();
            // Passing the main looper delivers callbacks on the UI thread, which lets them touch
            // fragments and start AsyncTasks directly.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        }
    }

    public void unregisterLocationCallback() {
        ImbusLog.d(this, "unregisterLocationCallback()");
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            // Clearing the field lets the next registerLocationCallback register again.
            locationCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults
    ) {
        ImbusLog.i(this, "onRequestPermissionResult()");
        // Forwarded so the helper can call onRequestPermissionGranted or onRequestPermissionDenied
        // above.
        if (permissionRequestorHelper != null)
            permissionRequestorHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private static class UpdateNodeLocationAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Weak so that a running task does not keep a destroyed activity alive; getActivity can
         * then return null.
         */
        private WeakReference<NodeListActivity> activityWeakReference;

        public UpdateNodeLocationAsyncTask(NodeListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            getActivity().onUpdateNodeLocationsPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            return getActivity().doUpdateNodeLocationsInBackground();
        }

        @Override
        protected void onCancelled(Boolean calculated) {
            super.onCancelled(calculated);
            NodeListActivity activity = getActivity();
            if (activity != null) {
                // Boolean.TRUE == calculated treats a null result as false, and cancelled set to
                // true makes the handler ignore the result.
                activity.onUpdateNodeLocationsCompleted(Boolean.TRUE == calculated, true);
            }
        }

        @Override
        protected void onPostExecute(Boolean calculated) {
            super.onPostExecute(calculated);
            NodeListActivity activity = getActivity();
            if (activity != null) {
                // Normal completion: for example, a true result marks the distances as calculated
                // and refreshes all three adapters.
                activity.onUpdateNodeLocationsCompleted(Boolean.TRUE == calculated, false);
            }
        }

        protected NodeListActivity getActivity() {
            return activityWeakReference.get();
        }

    } /* class UpdateNodeLocationAsyncTask extends AsyncTask<Void, Void, Boolean> */

    private static class FillNodeLabelListAsyncTask extends AsyncTask<Void, Boolean, FillNodeLabelListResult> {

        private WeakReference<NodeListActivity> activityWeakReference;

        public FillNodeLabelListAsyncTask(NodeListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            getActivity().setAllAndFavouritesProgressVisibility(true);
        }

        @Override
        protected FillNodeLabelListResult doInBackground(Void... args) {
            try {
                // Runs on the worker thread; the view model builds the adapter items from storage.
                NodeLabelAdapterItems nodeLabelAdapterItems = getActivity().doFillNodeLabelListInBackground();
                return new FillNodeLabelListResult(nodeLabelAdapterItems, null);
            }
            catch (Exception ex) {
                return new FillNodeLabelListResult(null, ex);
            }
        }

        @Override
        protected void onPostExecute(FillNodeLabelListResult result) {
            ImbusLog.d(getActivity(), "asyncTaskFillNodeLabelList.onPostExecute()");
            // The spinner is hidden on both the error and the success path.
            getActivity().setAllAndFavouritesProgressVisibility(false);
            Exception exception = result.getException();
            if (exception != null) {
                ImbusLog.e(this, exception.getMessage(), exception);
                // The error string receives the exception's localized message as its argument.
                String message = String.format(getActivity().getString(R.string.could_not_show_the_list), exception.getLocalizedMessage());
                AlertDialogUtil.showDialog(getActivity(),
                    getActivity().getString(R.string.error_title),
                    message);
            }
            else {
                getActivity().onFillNodeLabelListPostExecute(result.getItems());
            }
        }

        @Override
        protected void onCancelled(FillNodeLabelListResult result) {
            ImbusLog.d(getActivity(), "asyncTaskFillNodeLabelList.onCancelled()");
            NodeListActivity activity = getActivity();
            // The activity may already be gone after cancellation, so the spinner is hidden only
            // when it still exists.
            if (activity != null) {
                activity.setAllAndFavouritesProgressVisibility(false);
            }
        }

        protected NodeListActivity getActivity() {
            return activityWeakReference.get();
        }

    } /* class FillNodeLabelListAsyncTask extends AsyncTask<Void, Boolean, FillNodeLabelListResult> */

} /* class NodeListActivity extends AppCompatActivity implements NodeLabelAdaptersSetup */
