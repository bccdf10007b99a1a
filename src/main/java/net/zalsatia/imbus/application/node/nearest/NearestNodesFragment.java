/*
 * A fragment that lists nearby nodes from an adapter supplied by its host, and shows one of
 * several status panels: a Google Play services problem, missing location permission, location
 * unavailable, or no nodes within range. The host pushes the adapter, a
 * NearestNodesEmptyViewState, the permission button text and click listeners through setters.
 * Setters that touch views apply at once when the view exists; otherwise the value is stored and
 * applied in onCreateView. updateEmptyViewState turns the current state into panel visibilities
 * and texts. Tapping a row opens NodeRouteDirectionActivity for that node, and the progress
 * overlay is delegated to IndeterminateProgressManager.
 */
package net.zalsatia.imbus.application.node.nearest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.gms.GooglePlayServicesErrorDialogFragment;
import net.zalsatia.imbus.application.node.NodeLabelViewRow;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.text.DistanceFormatter;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;

public class NearestNodesFragment extends Fragment {
    /**
     * Set in onDestroy; after that, updateEmptyViewState and setIndeterminateProgressVisibility
     * return without touching views or resources, even if the host still calls them.
     */
    private boolean isDestroyed;
    /**
     * These two listeners and the button text are kept in fields so the host can set them before
     * the view exists; onCreateView then attaches them to the buttons.
     */
    private View.OnClickListener onResolveLocationPermissionDeniedClickListener;
    private View.OnClickListener onNearestNodesSettingsClickListener;
    private String resolveLocationPermissionDeniedText;
    /**
     * Supplied by the host; it is bound to the list in onActivityCreated, looked up on row clicks
     * and read for the max distance shown in the no-nodes message.
     */
    private NearestNodeLabelAdapterBase adapter;
    /**
     * Null means no status panel is visible.
     */
    private NearestNodesEmptyViewState emptyViewState;
    private View indeterminateProgressView;
    private ListView listView;
    private IndeterminateProgressManager indeterminateProgressManager;
    private DistanceFormatter distanceFormatter = new DistanceFormatter();
    private View layoutNearestNodesGooglePlayServicesUnavailable;
    private TextView textViewNearestNodesGooglePlayServicesUnavailable;
    private View layoutNearestNodesLocationUnavailable;
    private View layoutNearestNodesLocationPermissionDenied;
    private View layoutNearestNodes;
    private TextView textViewNoNearestNodes;
    private Button btnResolveGooglePlayServicesIssue;
    private Button btnResolveLocationPermissionDenied;
    private Button btnNearestNodesSettings;

    public NearestNodesFragment() {
        ImbusLog.d(this, "NearestNodesFragment()");
        // Created here rather than with the views, so setIndeterminateProgressVisibility always
        // finds a manager; it only gets its views in onCreateView.
        indeterminateProgressManager = new IndeterminateProgressManager();
    }

    public NearestNodeLabelAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Only stores the adapter; the list picks it up in onActivityCreated, so a later call does not
     * rebind an already shown list.
     */
    public void setAdapter(NearestNodeLabelAdapterBase adapter) {
        ImbusLog.d(this, String.format("setAdapter(adapter=%s)", adapter != null ? adapter.toString() : "(null)"));
        this.adapter = adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps text the host set before onCreate and falls back to the built-in label only when
        // none was given.
        if (resolveLocationPermissionDeniedText == null) {
            resolveLocationPermissionDeniedText = "Nadaj uprawnienia";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImbusLog.d(this, "onCreateView()");
        View view = inflater.inflate(R.layout.nearest_nodes_fragment, container, false);
        View layout = view.findViewById(R.id.linearLayoutNearestNodes);
        listView = view.findViewById(R.id.listViewNearestNodes);
        View layoutEmptyView = view.findViewById(R.id.layoutNearstNodesEmptyView);
        // The empty view is optional in the layout; when present, ListView shows it instead of the
        // list whenever the adapter has no items.
        if (layoutEmptyView != null) {
            listView.setEmptyView(layoutEmptyView);
        }
        layoutNearestNodesGooglePlayServicesUnavailable = view.findViewById(R.id.layoutNearestNodesGooglePlayServicesUnavailable);
        layoutNearestNodesLocationUnavailable = view.findViewById(R.id.layoutNearestNodesLocationUnavailable);
        layoutNearestNodesLocationPermissionDenied = view.findViewById(R.id.layoutNearestNodesLocationPermissionDenied);
        layoutNearestNodes = view.findViewById(R.id.layoutNearestNodes);
        textViewNoNearestNodes = view.findViewById(R.id.textViewNoNearestNodes);
        btnNearestNodesSettings = view.findViewById(R.id.btnNearestNodesSettings);
        // The listener may still be null here; setOnNearestNodesSettingsClickListener reattaches
        // it later.
        btnNearestNodesSettings.setOnClickListener(onNearestNodesSettingsClickListener);
        btnResolveLocationPermissionDenied = view.findViewById(R.id.btnNearestNodesResolveLocationPermissionDenied);
        btnResolveLocationPermissionDenied.setText(resolveLocationPermissionDeniedText);
        btnResolveLocationPermissionDenied.setOnClickListener(onResolveLocationPermissionDeniedClickListener);
        textViewNearestNodesGooglePlayServicesUnavailable = view.findViewById(R.id.textViewNearestNodesGooglePlayServicesUnavailable);
        btnResolveGooglePlayServicesIssue = view.findViewById(R.id.btnNearestNodesResolveGooglePlayServicesIssue);
        btnResolveGooglePlayServicesIssue.setOnClickListener(this::onResolveGooglePlayServicesIssueClick);
        // Runs after every panel reference above is found, so a state set before the view existed
        // is applied now.
        updateEmptyViewState();
        indeterminateProgressView = view.findViewById(R.id.layoutNearestNodesIndeterminateProgress);
        // The manager gets the activity, the content layout and the progress view it toggles
        // between.
        indeterminateProgressManager.initialize(getActivity(), layout, indeterminateProgressView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null adapter here leaves the list empty, which brings up the empty view.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onListItemClick);
    }

    @Override
    public void onDestroy() {
        ImbusLog.d(this, "onDestroy()");
        // Set before super.onDestroy so later host calls are ignored from this point on.
        isDestroyed = true;
        super.onDestroy();
    }

    public void setResolveLocationPermissionDeniedText(String resolveLocationPermissionDeniedText) {
        this.resolveLocationPermissionDeniedText = resolveLocationPermissionDeniedText;
        // Before onCreateView the button is null; the stored text is applied when the view is
        // built.
        if (btnResolveLocationPermissionDenied != null) {
            btnResolveLocationPermissionDenied.setText(resolveLocationPermissionDeniedText);
        }
    }

    public String getResolveLocationPermissionDeniedText() {
        return resolveLocationPermissionDeniedText;
    }

    public void setOnResolveLocationPermissionDeniedClickListener(View.OnClickListener onResolveLocationPermissionDeniedClickListener) {
        this.onResolveLocationPermissionDeniedClickListener = onResolveLocationPermissionDeniedClickListener;
        if (btnResolveLocationPermissionDenied != null) {
            btnResolveLocationPermissionDenied.setOnClickListener(onResolveLocationPermissionDeniedClickListener);
        }
    }

    public void setOnNearestNodesSettingsClickListener(View.OnClickListener onNearestNodesSettingsClickListener) {
        this.onNearestNodesSettingsClickListener = onNearestNodesSettingsClickListener;
        if (btnNearestNodesSettings != null) {
            btnNearestNodesSettings.setOnClickListener(onNearestNodesSettingsClickListener);
        }
    }

    /**
     * Stores the state and refreshes at once; if the view does not exist yet, the null checks in
     * updateEmptyViewState skip each view and onCreateView reapplies it.
     */
    public void setEmptyViewState(NearestNodesEmptyViewState emptyViewState) {
        ImbusLog.d(this, String.format("setEmptyViewState(%s)",
                emptyViewState != null ? emptyViewState.toString() : "(null)"));
        this.emptyViewState = emptyViewState;
        updateEmptyViewState();
    }

    public NearestNodesEmptyViewState getEmptyViewState() {
        return this.emptyViewState;
    }

    private void onResolveGooglePlayServicesIssueClick(View v) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Queries the current Play services status code and hands it to the dialog fragment, which
        // is shown on the activity's fragment manager.
        int result = availability.isGooglePlayServicesAvailable(getActivity());
        GooglePlayServicesErrorDialogFragment.create(result, 0)
                .show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Recomputes every panel from emptyViewState alone, so each state shows only its own panel and
     * hides the rest.
     */
    private void updateEmptyViewState() {
        if (isDestroyed) {
            return;
        }

        // Every panel starts hidden and only the case matching the state turns one on.
        String gmsText = "";
        int gmsTextVisibility = View.GONE;
        int gmsResolveVisibility = View.GONE;
        int permitLocationVisibility = View.GONE;
        int locationUnavailableVisibility = View.GONE;
        int nearestNodesVisibility = View.GONE;
        // Without a state everything stays hidden.
        if (emptyViewState != null) {
            switch (emptyViewState) {
                case GOOGLE_PLAY_SERVICES_MISSING:
                    gmsText = getString(R.string.google_play_services_missing);
                    gmsTextVisibility = View.VISIBLE;
                    // Missing, update required, disabled and invalid show both the message and the
                    // resolve button; the updating case shows the message only.
                    gmsResolveVisibility = View.VISIBLE;
                    break;
                case GOOGLE_PLAY_SERVICES_UPDATING:
                    gmsText = getString(R.string.google_play_services_updating);
                    gmsTextVisibility = View.VISIBLE;
                    break;
                case GOOGLE_PLAY_SERVICES_VERSION_UPDATE_REQUIRED:
                    gmsText = getString(R.string.google_play_services_update_required);
                    gmsTextVisibility = View.VISIBLE;
                    gmsResolveVisibility = View.VISIBLE;
                    break;
                case GOOGLE_PLAY_SERVICES_DISABLED:
                    gmsText = getString(R.string.google_play_services_disabled);
                    gmsTextVisibility = View.VISIBLE;
                    gmsResolveVisibility = View.VISIBLE;
                    break;
                case GOOGLE_PLAY_SERVICES_INVALID:
                    gmsText = getString(R.string.google_play_services_invalid);
                    gmsTextVisibility = View.VISIBLE;
                    gmsResolveVisibility = View.VISIBLE;
                    break;
                case LOCATION_PERMISSION_DENIED:
                    permitLocationVisibility = View.VISIBLE;
                    break;
                case LOCATION_UNAVAILABLE:
                    locationUnavailableVisibility = View.VISIBLE;
                    break;
                case NO_NEAREST_NODES:
                    nearestNodesVisibility = View.VISIBLE;
                    break;
            }
        }

        // Each view is checked for null because this method also runs from setEmptyViewState
        // before onCreateView.
        if (textViewNearestNodesGooglePlayServicesUnavailable != null) {
            textViewNearestNodesGooglePlayServicesUnavailable.setText(gmsText);
        }

        if (btnResolveGooglePlayServicesIssue != null) {
            btnResolveGooglePlayServicesIssue.setVisibility(gmsResolveVisibility);
        }

        if (layoutNearestNodesGooglePlayServicesUnavailable != null) {
            layoutNearestNodesGooglePlayServicesUnavailable.setVisibility(gmsTextVisibility);
        }

        if (layoutNearestNodesLocationPermissionDenied != null) {
            layoutNearestNodesLocationPermissionDenied.setVisibility(permitLocationVisibility);
        }

        if (layoutNearestNodesLocationUnavailable != null) {
            layoutNearestNodesLocationUnavailable.setVisibility(locationUnavailableVisibility);
        }

        if (layoutNearestNodes != null) {
            // Without an adapter the message carries no distance; with one, the format string gets
            // the adapter's getMaxDistance passed through DistanceFormatter.
            String text = getString(R.string.no_nearest_nodes_unspecified_max_distance);
            if (adapter != null) {
                String distanceText = distanceFormatter.format(adapter.getMaxDistance());
                text = String.format(getString(R.string.no_nearest_nodes_specified_max_distance), distanceText);
            }

            // The message text is updated even while the panel is hidden, so it is already correct
            // when NO_NEAREST_NODES turns it on.
            layoutNearestNodes.setVisibility(nearestNodesVisibility);
            if (textViewNoNearestNodes != null) {
                textViewNoNearestNodes.setText(text);
            }
        }
    }

    public void setIndeterminateProgressVisibility(boolean visible) {
        ImbusLog.d(this, String.format("setIndeterminateProgressVisibility(visible=%s)",
                Boolean.toString(visible)));
        if (!isDestroyed && indeterminateProgressManager != null) {
            // Both manager arguments get the same flag, and the call is skipped after onDestroy.
            indeterminateProgressManager.setIndeterminateProgressVisibility(visible, visible);
        }
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The clicked position is used directly as the adapter index, and the item is cast to
        // NodeLabelViewRow; a null item opens nothing.
        NodeLabelViewRow viewRow = (NodeLabelViewRow) adapter.getItem(position);
        if (viewRow != null) {
            // Passes the row's node id and its displayed text to the route-direction screen.
            NodeRouteDirectionActivity.startActivity(getActivity(), viewRow.getId(), viewRow.getText());
        }
    }
}
