/*
 * Runs on the UI thread via the Handler to replace the adapter's list and, if asked, call
 * notifyDataSetChanged, so the worker thread never swaps the list while the ListView reads it.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import java.util.List;

public class NodeRouteDirectionAdapterSetItemsRunnable implements Runnable {
    private NodeRouteDirectionAdapter adapter;
    private List<NodeRouteDirectionViewRow> items;
    private boolean notifyDataSetChanged;

    public NodeRouteDirectionAdapterSetItemsRunnable(
            NodeRouteDirectionAdapter adapter,
            List<NodeRouteDirectionViewRow> items,
            boolean notifyDataSetChanged) {
        if (adapter == null) {
            throw new NullPointerException("The adapter agrument must be not null");
        }
        this.adapter = adapter;
        this.items = items;
        this.notifyDataSetChanged = notifyDataSetChanged;
    }

    @Override
    public void run() {
        this.adapter.setItems(this.items);
        // The update loop always passes true; a swap without notify would leave the ListView
        // showing the old row count.
        if (notifyDataSetChanged) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
