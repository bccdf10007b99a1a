/*
 * Shows favourite node rows from an adapter assigned through setAdapter. An empty-state text
 * appears when the list has no rows, and a progress indicator is handled by
 * IndeterminateProgressManager. The adapter is attached to the ListView once, in
 * onActivityCreated, so it must be set before then. Row clicks read the same adapter to open
 * NodeRouteDirectionActivity with the clicked row's id and text. Lifecycle steps and visibility
 * requests are written to ImbusLog.
 */
package net.zalsatia.imbus.application.node.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.node.NodeLabelViewRow;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;

public class FavouriteNodesFragment extends Fragment {
    private ListView listView;
    private View indeterminateProgressView;
    private IndeterminateProgressManager indeterminateProgressManager;

    public FavouriteNodesFragment() {
        ImbusLog.d(this, "FavouriteNodesFragment()");
        indeterminateProgressManager = new IndeterminateProgressManager();
    }

    private ListAdapter adapter;

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImbusLog.d(this, "onCreateView()");
        View rootView = inflater.inflate(R.layout.favourite_nodes_fragment, container, false);
        View listViewLayout = rootView.findViewById(R.id.layoutListViewFavouriteNodes);
        listView = rootView.findViewById(R.id.listViewFavouriteNodes);
        View emptyView = rootView.findViewById(R.id.textViewEmptyFavouriteNodes);
        // ListView shows this view in place of itself whenever its adapter reports zero items,
        // such as a filtered adapter with no matching rows.
        listView.setEmptyView(emptyView);
        indeterminateProgressView = rootView.findViewById(R.id.layoutFavouriteNodesIndeterminateProgress);
        // Unlike the all-nodes screen, the manager gets the wrapper layout around the list rather
        // than the ListView itself, together with the progress layout.
        indeterminateProgressManager.initialize(getActivity(), listViewLayout, indeterminateProgressView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ImbusLog.d(this, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
    }

    /**
     * Set in onDestroy and never reset; once true, setIndeterminateProgressVisibility does
     * nothing.
     */
    private boolean isDestroyed;

    @Override
    public void onDestroy() {
        ImbusLog.d(this, "onDestroy()");
        isDestroyed = true;
        super.onDestroy();
    }

    public void setIndeterminateProgressVisibility(boolean visible) {
        ImbusLog.d(this, String.format("setIndeterminateProgressVisibility(%s)", Boolean.toString(visible)));
        // The manager is created in the constructor, so it is non-null here; a request made before
        // onCreateView reaches a manager whose initialize has not yet run.
        if (!isDestroyed && this.indeterminateProgressManager != null) {
            this.indeterminateProgressManager.setIndeterminateProgressVisibility(visible, visible);
        }
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps into the adapter bound in onActivityCreated, which must return
        // NodeLabelViewRow items or null; null rows are ignored.
        NodeLabelViewRow viewRow = (NodeLabelViewRow) adapter.getItem(position);
        if (viewRow != null) {
            NodeRouteDirectionActivity.startActivity(getActivity(), viewRow.getId(), viewRow.getText());
        }
    }
}
