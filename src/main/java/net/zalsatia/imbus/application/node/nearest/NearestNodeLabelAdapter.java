/*
 * Filters a parent adapter to the rows whose distance is known and no greater than maxDistance,
 * and orders them nearest first. As in the favourites adapter, each kept row keeps its parent
 * index, and the item, id and view lookups forward to the parent at that index. Nothing is shown
 * until updateItems runs. A new limit from setMaxDistance applies only at the next updateItems
 * call.
 */
package net.zalsatia.imbus.application.node.nearest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;

import net.zalsatia.imbus.application.node.NodeLabelViewRow;

public class NearestNodeLabelAdapter extends NearestNodeLabelAdapterBase {
    private class NodeLabelViewRowPositionPair {
        private int position;
        private NodeLabelViewRow row;

        public NodeLabelViewRowPositionPair(int position, NodeLabelViewRow row) {
            this.position = position;
            this.row = row;
        }

        public int getPosition() {
            return position;
        }

        public NodeLabelViewRow getRow() {
            return row;
        }
    }

    private ListAdapter parentAdapter;
    private float maxDistance;
    private ArrayList<NodeLabelViewRowPositionPair> items = new ArrayList<>();

    public NearestNodeLabelAdapter(ListAdapter parentAdapter, float maxDistance) {
        super();
        if (parentAdapter == null) throw new NullPointerException("Argument 'parentAdapter' must not be null.");
        this.parentAdapter = parentAdapter;
        this.maxDistance = maxDistance;
    }

    @Override
    public float getMaxDistance() {
        return maxDistance;
    }

    /**
     * Neither rebuilds nor notifies; call updateItems afterwards.
     */
    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        NodeLabelViewRowPositionPair item = items.get(position);

        return parentAdapter.getItem(item.getPosition());
    }

    @Override
    public long getItemId(int position) {
        NodeLabelViewRowPositionPair item = items.get(position);

        return parentAdapter.getItemId(item.getPosition());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeLabelViewRowPositionPair item = items.get(position);

        return parentAdapter.getView(item.getPosition(), convertView, parent);
    }

    public void updateItems() {
        ArrayList<NodeLabelViewRowPositionPair> newItems = new ArrayList<>();

        int parentItemCount = this.parentAdapter.getCount();

        for (int i = 0; i < parentItemCount; i++) {
            NodeLabelViewRow item = (NodeLabelViewRow) this.parentAdapter.getItem(i);

            // Null rows and rows without a distance are dropped. A NaN distance fails the
            // comparison, as does every row when maxDistance is NaN. Example: parent distances
            // [300, null, 120, 800] with maxDistance 500 keep indices 0 and 2.
            if (item != null && item.getDistance() != null && item.getDistance() <= maxDistance) {
                newItems.add(new NodeLabelViewRowPositionPair(i, item));
            }
        }

        // Sorts ascending by distance, so the example becomes [2 (120), 0 (300)]. Collections.sort
        // is stable, so equal distances keep parent order. The null-to-zero fallback applies only
        // if a distance reads null here after passing the filter.
        Collections.sort(
                newItems,
                (o1, o2) -> {
                    Float f1 = o1.getRow().getDistance() == null ? 0 : o1.getRow().getDistance();
                    Float f2 = o2.getRow().getDistance() == null ? 0 : o2.getRow().getDistance();

                    return Float.compare(f1, f2);
                }
        );

        // The new list replaces the old one only once it is built and sorted; observers are then
        // told to refresh.
        items = newItems;
        notifyDataSetChanged();
    }
}
