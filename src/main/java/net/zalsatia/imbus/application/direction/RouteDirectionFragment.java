/*
 * Shows the node timetables of one route direction in a list and opens a stop's timetable screen
 * when a row with departures is tapped. create stores the route title, direction id and direction
 * title as arguments, and onCreate reads them back. onCreateView then asks the hosting
 * RouteDirectionsActivity for the adapter of that direction id, so the list shows whatever that
 * activity's adapter holds. The fragment also serves as an IndeterminateProgress by forwarding to
 * a manager built over the list and a progress layout.
 */
package net.zalsatia.imbus.application.direction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.nodetimetable.NodeTimetableActivity;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;
import net.zalsatia.smarttimetable2.model.NodeTimetable;

public class RouteDirectionFragment extends Fragment implements IndeterminateProgress {

    public final static String EXTRA_ROUTE_TITLE = "routeTitle";
    public final static String EXTRA_ROUTE_DIRECTION_ID = "routeDirectionId";
    public final static String EXTRA_ROUTE_DIRECTION_TITLE = "routeDirectionTitle";

    private RouteDirectionsActivity activity;

    private IndeterminateProgressManager indeterminateProgressManager;

    private ListView listViewNodeTimetables;
    private String routeTitle;
    private String routeDirectionId;
    private String routeDirectionTitle;

    private NodeTimetableItemAdapter adapter;

    /**
     * Arguments go into a Bundle rather than fields so they are restored when the framework
     * recreates the fragment.
     */
    public static RouteDirectionFragment create(String routeTitle, String routeDirectionId, String routeDirectionTitle)
    {
        RouteDirectionFragment result = new RouteDirectionFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_ROUTE_TITLE, routeTitle);
        args.putString(EXTRA_ROUTE_DIRECTION_ID, routeDirectionId);
        args.putString(EXTRA_ROUTE_DIRECTION_TITLE, routeDirectionTitle);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ImbusLog.d(this, "onAttach()");

        // The cast requires the host to be a RouteDirectionsActivity; any other host throws
        // ClassCastException here.
        activity = (RouteDirectionsActivity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImbusLog.d(this, "onCreate()");

        Bundle args = getArguments();

        // Without arguments all three values are null, and the activity is then asked for the
        // adapter of a null direction id.
        routeTitle = args != null ? args.getString(EXTRA_ROUTE_TITLE) : null;
        routeDirectionId = args != null ? args.getString(EXTRA_ROUTE_DIRECTION_ID) : null;
        routeDirectionTitle = args != null ? args.getString(EXTRA_ROUTE_DIRECTION_TITLE) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ImbusLog.d(this, "onCreateView()");

        View view = inflater.inflate(R.layout.route_direction_fragment,
                container, false);

        listViewNodeTimetables = (ListView) view.findViewById(R.id.listViewNodeTimetables);
        listViewNodeTimetables.setOnItemClickListener(this::onListItemClick);

        // The adapter can be null, in which case the list stays empty; the log line only records
        // when an adapter was found.
        adapter = activity.getAdapter(routeDirectionId);
        if (adapter != null) {
            ImbusLog.d(this, " * (adapter != null);");
        }

        listViewNodeTimetables.setAdapter(adapter);
        ImbusLog.d(this, " * listViewNodeTimetables.setAdapter(adapter)");

        View progressLayout = view.findViewById(R.id.layoutIndeterminateProgress);
        // The manager is created only here, so progress calls made before onCreateView has run
        // would fail.
        indeterminateProgressManager = new IndeterminateProgressManager(
                activity, listViewNodeTimetables, progressLayout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImbusLog.d(this, "onActivityCreated()");
    }

    @Override
    public void setIndeterminateProgressVisibility(boolean visible, boolean animate) {
        indeterminateProgressManager.setIndeterminateProgressVisibility(visible, animate);
    }

    protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {

        // position indexes the adapter's own list, which matches the rows because this list view
        // uses that adapter; null items and items without departures are ignored.
        NodeTimetableItem item = adapter.getItems().get(position);
        if (item == null || !item.isClickable()) return;
        NodeTimetable nodeTimetable = item.getNodeTimetable();

        String nodeTimetableId = nodeTimetable.getId();
        String nodeTimetableTitle = nodeTimetable != null ? nodeTimetable.getTitle() : null;
        String departureNodeId = nodeTimetable != null ? nodeTimetable.getNodeId() : null;

        // Passes the timetable id, the departure node id and the three titles to
        // NodeTimetableActivity.
        NodeTimetableActivity.startActivity(getActivity(), nodeTimetableId,
                routeTitle, routeDirectionTitle, departureNodeId, nodeTimetableTitle);
    }
}
