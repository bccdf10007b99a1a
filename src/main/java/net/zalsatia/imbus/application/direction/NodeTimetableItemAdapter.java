/*
 * Renders NodeTimetableItem rows for a route direction's list, each showing a stop's title and two
 * departure fields. The list passed to the constructor is kept in items and also handed to
 * ArrayAdapter, so callers that change getItems() change the adapter's data directly and must then
 * call notifyDataSetChanged. getView reuses or inflates a row, colours the title by whether the
 * item is clickable, and lets DepartureTextViewFormatter fill the departure fields.
 */
package net.zalsatia.imbus.application.direction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.util.DepartureTextViewFormatter;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;

public class NodeTimetableItemAdapter extends ArrayAdapter<NodeTimetableItem> {

    private List<NodeTimetableItem> items;
    private DepartureTextViewFormatter departureTextView;

    public NodeTimetableItemAdapter(Context context, int textViewResourceId, List<NodeTimetableItem> items) {
        super(context, textViewResourceId, items);

        this.items = items;

        // All three text colours are resolved once per adapter and handed to the formatter, which
        // then supplies them for every row.
        ColorStateList primaryColor = ContextCompat.getColorStateList(context, R.color.primary_text);
        ColorStateList secondaryColor = ContextCompat.getColorStateList(context, R.color.secondary_text);
        ColorStateList tertiaryColor = ContextCompat.getColorStateList(context, R.color.tertiary_text);

        departureTextView = new DepartureTextViewFormatter(primaryColor, secondaryColor, tertiaryColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A row is inflated only when no recycled view is offered; inflating with a null parent
        // ignores the row layout's own layout parameters.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.nodetimetable_item_row, null);
        }

        NodeTimetableItem item = items.get(position);

        if (item != null) {
            // Items with departures use the secondary colour and all others the tertiary one.
            ColorStateList textColor = item.isClickable()
                ? departureTextView.getSecondaryColorStateList()
                : departureTextView.getTertiaryColorStateList();

            TextView nodeTimetableTitleText = (TextView) v.findViewById(R.id.TextViewNodeTimetableTitle);
            if (nodeTimetableTitleText != null) {
                nodeTimetableTitleText.setText(item.getNodeTimetable().getTitle());
                nodeTimetableTitleText.setTextColor(textColor);
            }

            TextView nodeTimetableDeparture1Text = (TextView) v
                    .findViewById(R.id.TextViewNodeTimetableDeparture1);
            TextView nodeTimetableDeparture2Text = (TextView) v
                    .findViewById(R.id.TextViewNodeTimetableDeparture2);

            // The departure time is null until setDepartureDateTime has been called; it is passed
            // to the formatter unchanged.
            TimetableDateTime departureDateTime = item.getDepartureDateTime();
            departureTextView.updateTextViews(departureDateTime, true, nodeTimetableDeparture1Text, nodeTimetableDeparture2Text);
        }

        return v;
    }

    public List<NodeTimetableItem> getItems() {
        return items;
    }

}
