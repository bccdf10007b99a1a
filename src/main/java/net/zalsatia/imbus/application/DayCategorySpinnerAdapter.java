/*
 * Adapts a list of day categories for a spinner, showing each item's title in a single TextView
 * and an empty text for a null item. The closed spinner and its drop-down list both go through one
 * view builder, so they look the same. The layout resource given at construction must have a
 * TextView as its root.
 */
package net.zalsatia.imbus.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.zalsatia.smarttimetable2.model.DayCategory;

/**
 * Shows day categories by their titles; a null item (no category chosen) is shown empty.
 */
public class DayCategorySpinnerAdapter extends ArrayAdapter<DayCategory> {

    private int resource;
    private List<DayCategory> items;

    public DayCategorySpinnerAdapter(Context context, int resource, List<DayCategory> items) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
    }

    public List<DayCategory> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    /**
     * Reuses convertView when the list recycles one, otherwise inflates the resource without
     * attaching it; a layout whose root is not a TextView fails the cast here.
     */
    private View createView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null
                ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        DayCategory dayCategory = getItem(position);
        textView.setText(dayCategory != null ? dayCategory.getTitle() : "");
        return textView;
    }
}
