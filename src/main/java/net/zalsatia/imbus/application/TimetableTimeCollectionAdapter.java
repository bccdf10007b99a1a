/*
 * Lists a timetable as one row per hour, showing the hour number and that hour's minutes. The row
 * at position p shows hour firstHour + p. Its minutes come from a list of strings built once in
 * the constructor from the grouped times, so the list reflects the groups as they were at
 * construction.
 */
package net.zalsatia.imbus.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalsatia.smarttimetable2.model.TimetableTime;

public class TimetableTimeCollectionAdapter extends ArrayAdapter<Collection<TimetableTime>> {
    private List<Collection<TimetableTime>> groupedTimetableTimes;
    private int firstHour;

    private List<String> formattedMinutes;

    public TimetableTimeCollectionAdapter(
            Context context,
            int resource,
            List<Collection<TimetableTime>> objects,
            int firstHour
    ) {
        super(context, resource, objects);

        this.groupedTimetableTimes = objects;
        this.firstHour = firstHour;

        // groupedTimetableTimes must be assigned before this call, because formatMinutes reads
        // that field for each group rather than its argument.
        this.formattedMinutes = formatMinutes(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row view is reused; a new row is inflated only when none is passed in.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.timetable_time_row, null);
        }

        TextView tvHour = (TextView) v.findViewById(R.id.TextViewTimetableTimeRowHour);
        TextView tvMinutes = (TextView) v.findViewById(R.id.TextViewTimetableTimeRowMinutes);

        if (tvHour != null) {
            tvHour.setText(Integer.toString(firstHour + position));
        }
        if (tvMinutes != null) {
            tvMinutes.setText(formattedMinutes.get(position));
        }

        return v;
    }

    private List<String> formatMinutes(List<Collection<TimetableTime>> objects) {
        ArrayList<String> result = new ArrayList<String>(objects.size());

        for (int i = 0; i < objects.size(); i++) {
            Collection<TimetableTime> grouping = groupedTimetableTimes.get(i);

            // Four characters per time is only a starting capacity; the builder grows as needed.
            StringBuilder sb = new StringBuilder(grouping.size() * 4);

            for (TimetableTime time : grouping) {
                // Each minute is zero-padded to two digits and followed by its tags and a space,
                // so minutes 5 and 35 with empty tags give "05 35 ".
                sb.append(String.format("%02d", time.getMinute()));
                sb.append(time.getTags());
                sb.append(" ");
            }

            result.add(sb.toString());
        }

        return result;
    }
}
