/*
 * Exposes a contiguous, inclusive slice of another NodeLabelAdapter as its own list adapter,
 * shifting each position by the slice start before delegating. It also acts as a section indexer
 * whose sections are the distinct upper-cased first letters of the labels in the slice, each
 * mapped to its first position. Sections are built by the three-argument constructor and by
 * setItemRange.
 */
package net.zalsatia.imbus.application.node;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;

import net.zalsatia.smarttimetable2.model.IntegerRange;
import net.zalsatia.smarttimetable2.model.NodeLabel;

public class NodeLabelAdapterView extends BaseAdapter implements SectionIndexer {
    private NodeLabelAdapter adapter;
    private int firstItemIndex;
    private int lastItemIndex;

    public NodeLabelAdapterView(NodeLabelAdapter adapter, int firstItemIndex, int lastItemIndex) {
        this.adapter = adapter;
        this.firstItemIndex = firstItemIndex;
        this.lastItemIndex = lastItemIndex;

        rebuildSections();
    }

    public NodeLabelAdapterView(NodeLabelAdapter adapter) {
        this.adapter = adapter;
        firstItemIndex = 0;
        // Empty range: with last below first, getCount returns 0, and sections stay null until
        // setItemRange is called.
        lastItemIndex = -1;
    }

    public void setItemRange(IntegerRange itemIndexRange) {
        firstItemIndex = itemIndexRange.getFrom();
        lastItemIndex = itemIndexRange.getTo();

        rebuildSections();

        // Sections are rebuilt before notifying so the list sees indexes that match the new range.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int adapterPosition = getAdapterPosition(position);

        View v = adapter.getView(adapterPosition, convertView, parent);

        return v;
    }

    @Override
    public int getCount() {
        // Both ends are inclusive: first 5 and last 9 give 5 rows; a last smaller than first is
        // clamped to 0.
        int count = lastItemIndex - firstItemIndex + 1;

        if (count < 0) {
            count = 0;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        int adapterPosition = getAdapterPosition(position);

        Object obj = adapter.getItem(adapterPosition);

        return obj;
    }

    @Override
    public long getItemId(int position) {
        int adapterPosition = getAdapterPosition(position);

        long id = adapter.getItemId(adapterPosition);

        return id;
    }


    private int getAdapterPosition(int position) {
        // Maps a slice position to an underlying one, e.g. position 2 with firstItemIndex 10 reads
        // item 12.
        return firstItemIndex + position;
    }

    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    @Override
    public int getPositionForSection(int section) {
        int result;

        // A section past the end, or no sections built yet, gives -1.
        if (alphaIndexer != null && sections.length > section) {
            String alpha = sections[section];

            result = alphaIndexer.get(alpha);
        } else {
            result = -1;
        }

        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    private void rebuildSections() {
        alphaIndexer = new HashMap<String, Integer>(40);

        ArrayList<String> sectionList = new ArrayList<String>(40);

        int size = getCount();

        for (int i = 0; i < size; i++) {
            NodeLabel nodeLabel = (NodeLabel)getItem(i);
            // Each label text must be non-empty and the underlying items must be NodeLabel
            // instances. Example: labels "bus", "Bay", "Dock" give section B at 0 and D at 2,
            // because letters are upper-cased and only a letter's first occurrence is recorded.
            String ch = nodeLabel.getText().substring(0, 1);

            ch = ch.toUpperCase();

            if (!alphaIndexer.containsKey(ch)) {
                alphaIndexer.put(ch, i);
                sectionList.add(ch);
            }
        }

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }
}
