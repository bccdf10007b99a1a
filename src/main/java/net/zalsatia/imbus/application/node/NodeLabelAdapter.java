/*
 * Binds node label rows to list row views and lets the list jump between alphabetical sections.
 * Rows and section tables come from a NodeLabelAdapterItems holder, which setItems replaces as a
 * whole before refreshing the list. Each row's checkbox shows whether its text is in the favourite
 * label set, and clicks go to an optional listener with the row; the adapter never changes that
 * set itself.
 */
package net.zalsatia.imbus.application.node;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.R;

public class NodeLabelAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private NodeLabelAdapterItems items;
    private Set<String> favouriteNodeLabels;
    private OnNodeLabelCheckedChangedListener onNodeLabelCheckedChangedListener;

    /**
     * Rows and favourites must be non-null; the favourites set is kept by reference, so changes
     * the caller makes to it show up on the next redraw.
     */
    public NodeLabelAdapter(Context context, List<NodeLabelViewRow> rows, Set<String> favouriteNodeLabels) {
        if (rows == null) {
            throw new NullPointerException("The 'rows' argument must be not null.");
        }
        if (favouriteNodeLabels == null) {
            throw new NullPointerException("The 'favouriteNodeLabels' argument must be not null.");
        }
        this.context = context;
        this.items = new NodeLabelAdapterItems(rows);
        this.favouriteNodeLabels = favouriteNodeLabels;
    }

    /**
     * A recycled view is reused when the list passes one in, otherwise node_row is inflated; every
     * widget is then rebound so no value from a previous row remains.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeLabelViewRow row = items.getItems().get(position);
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.node_row, null);
        }
        TextView t = (TextView) v.findViewById(R.id.TextViewNodeRowTitle);
        View ld = v.findViewById(R.id.linearLayoutDistance);
        TextView td = (TextView) v.findViewById(R.id.textViewDistance);
        CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBoxFavouriteNode);
        if (row != null) {
            if (t != null) {
                t.setText(row.getText());
            }
            if (td != null) {
                td.setText(row.getFormattedDistance());
            }
            if (ld != null) {
                // Rows built by NodeLabelViewRowBuilder start with a null distance, so the
                // distance block stays hidden until one is set on the row.
                ld.setVisibility(row.getDistance() != null ? View.VISIBLE : View.GONE);
            }
            if (cb != null) {
                cb.setChecked(favouriteNodeLabels.contains(row.getText()));
                // The row is stored as the tag so the click handler reads the row of the current
                // binding, not of the view's first use.
                cb.setTag(row);
                cb.setVisibility(View.VISIBLE);
                // Listening for clicks means the setChecked call above does not reach the
                // listener; only user taps report the new checked state.
                cb.setOnClickListener(view -> {
                    CheckBox checkBox = (CheckBox) view;
                    NodeLabelViewRow selectedFavouriteViewRow = (NodeLabelViewRow)checkBox.getTag();
                    boolean isChecked = checkBox.isChecked();
                    if (onNodeLabelCheckedChangedListener != null) {
                        onNodeLabelCheckedChangedListener.onNodeLabelCheckedChanged(selectedFavouriteViewRow, isChecked);
                    }
                });
            }
        } else {
            if (t != null){
                t.setText("");
            }
            if (cb != null) {
                cb.setVisibility(View.INVISIBLE);
            }

        }
        return v;
    }

    @Override
    public int getCount() {
        return items.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return items.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the index of the first row whose text starts with the section's letter, e.g.
        // sections [A, B] with B first at row 5 gives 5 for index 1; an index past the section
        // count gives -1.
        HashMap<String, Integer> alphaIndexer = items.getAlphaIndexer();
        if (alphaIndexer == null) {
            return -1;
        }
        String[] sections = items.getSections();
        if (sections.length <= sectionIndex) {
            return -1;
        }
        return alphaIndexer.get(sections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return items.getSections();
    }

    public void setItems(NodeLabelAdapterItems items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnFavouriteNodeLabelCheckedChangedListener(OnNodeLabelCheckedChangedListener onNodeLabelCheckedChangedListener) {
        this.onNodeLabelCheckedChangedListener = onNodeLabelCheckedChangedListener;
    }

    public OnNodeLabelCheckedChangedListener getOnFavouriteNodeLabelCheckedChangedListener() {
        return this.onNodeLabelCheckedChangedListener;
    }
}
