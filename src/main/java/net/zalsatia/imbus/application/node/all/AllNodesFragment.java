/*
 * Displays node rows from an externally supplied adapter in a list. When a row is clicked, it
 * opens NodeRouteDirectionActivity with that row's id and text. The adapter is read into the
 * ListView only in onActivityCreated, so setAdapter has to be called before that point. The click
 * handler reads the same field, so the adapter must hold NodeLabelViewRow items in the order the
 * list shows them. Progress display is delegated to an IndeterminateProgressManager, which is
 * created with the fragment and bound to the views in onCreateView.
 */
package net.zalsatia.imbus.application.node.all;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.node.NodeLabelViewRow;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;

public class AllNodesFragment extends Fragment {
    private ListView listView;
    private View indeterminateProgressView;
    private IndeterminateProgressManager indeterminateProgressManager;

    public AllNodesFragment() {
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.all_nodes_fragment, container, false);
        listView = rootView.findViewById(R.id.listViewAllNodes);
        indeterminateProgressView = rootView.findViewById(R.id.layoutAllNodesIndeterminateProgress);
        // Binds the one manager created in the constructor to the activity, the list and the
        // progress layout; this repeats on every view creation.
        indeterminateProgressManager.initialize(getActivity(), listView, indeterminateProgressView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
    }

    /**
     * Set in onDestroy and never cleared, so visibility requests that arrive after destruction are
     * dropped.
     */
    private boolean isDestroyed;

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    public void setIndeterminateProgressVisibility(boolean visible) {
        if (!isDestroyed && this.indeterminateProgressManager != null) {
            this.indeterminateProgressManager.setIndeterminateProgressVisibility(visible, visible);
        }
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions come from the list, which is bound to this same adapter, so the lookup matches
        // the clicked row; a null row starts nothing.
        NodeLabelViewRow viewRow = (NodeLabelViewRow) adapter.getItem(position);
        if (viewRow != null) {
            NodeRouteDirectionActivity.startActivity(getActivity(), viewRow.getId(), viewRow.getText());
        }
    }
}
