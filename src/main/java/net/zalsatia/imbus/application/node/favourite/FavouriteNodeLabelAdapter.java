/*
 * Filters a parent adapter down to the rows whose text appears in a set of favourite labels, and
 * keeps them in parent order. Each kept row is stored with its parent index. getItem, getItemId
 * and getView all forward to the parent at that index, so views come from the parent unchanged.
 * The list starts empty and is rebuilt only by updateItems, which must be called again whenever
 * the parent's rows or the favourites set change. The set is held by reference, so edits to it
 * show after the next rebuild.
 */
package net.zalsatia.imbus.application.node.favourite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Set;

import net.zalsatia.imbus.application.node.NodeLabelViewRow;

public class FavouriteNodeLabelAdapter extends BaseAdapter {
    /**
     * Pairs a row with its index in the parent adapter; that index is what every lookup forwards.
     */
    private class NodeLabelViewRowPositionPair {
        private int position;
        private NodeLabelViewRow row;

        public NodeLabelViewRowPositionPair(int position, NodeLabelViewRow row) {
            this.position = position;
            this.row = row;
        }

        public int getPosition() {
            return this.position;
        }

        public NodeLabelViewRow getRow() {
            return row;
        }
    }

    private ListAdapter parentAdapter;
    private Set<String> favouriteNodeLabels;
    private ArrayList<NodeLabelViewRowPositionPair> items = new ArrayList<>();

    public FavouriteNodeLabelAdapter(ListAdapter parentAdapter, Set<String> favouriteNodeLabels) {
        if (parentAdapter == null) throw new NullPointerException("Argument 'parentAdapter' must not be null.");
        if (favouriteNodeLabels == null) throw new NullPointerException("Argument 'favouriteNodeLabels' must not be null.");

        this.parentAdapter = parentAdapter;
        this.favouriteNodeLabels = favouriteNodeLabels;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        NodeLabelViewRowPositionPair item = this.items.get(position);

        return this.parentAdapter.getItem(item.getPosition());
    }

    @Override
    public long getItemId(int position) {
        NodeLabelViewRowPositionPair item = this.items.get(position);

        return this.parentAdapter.getItemId(item.getPosition());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeLabelViewRowPositionPair item = this.items.get(position);

        return this.parentAdapter.getView(item.getPosition(), convertView, parent);
    }

    public void updateItems() {
        ArrayList<NodeLabelViewRowPositionPair> newItems = new ArrayList<>();

        int parentItemCount = this.parentAdapter.getCount();

        for (int i = 0; i < parentItemCount; i++) {
            NodeLabelViewRow item = (NodeLabelViewRow) this.parentAdapter.getItem(i);

            // For example, parent texts [A, B, C] with favourites {C, A} give entries mapping 0→0
            // and 1→2. Each parent item must be a non-null NodeLabelViewRow, because it is cast
            // and getText is called unchecked; rows with duplicate texts are all kept.
            if (this.favouriteNodeLabels.contains(item.getText())) {

                newItems.add(new NodeLabelViewRowPositionPair(i, item));
            }
        }

        // The new list replaces the old one only once it is fully built; observers are then told
        // to re-read counts and views.
        this.items = newItems;
        notifyDataSetChanged();
    }
}
