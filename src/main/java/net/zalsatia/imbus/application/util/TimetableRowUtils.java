/*
 * Flattens day timetables into display rows: for each day, a separator row titled with its day
 * category, then one row per hour slot with that hour's formatted minutes. Hour slots come from
 * TimetableTimeUtils.groupByHour, so an hour with no departures inside a day's span still gets a
 * row with empty minutes.
 */
package net.zalsatia.imbus.application.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.nodetimetable.TimetableRowType;
import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.TimetableTime;

public final class TimetableRowUtils {

    private TimetableRowUtils() {
    }

    public static List<TimetableRow> create(DayTimetable[] dayTimetables) {
        List<TimetableRow> result = new ArrayList<>();

        for (int i = 0; i < dayTimetables.length; i++) {
            DayTimetable dayTimetable = dayTimetables[i];
            DayCategory dayCategory = dayTimetable.getDayCategory();
            TimetableRow separator = new TimetableRow(TimetableRowType.SEPARATOR, dayCategory.getTitle());
            result.add(separator);

            List<TimetableTime> timeList = dayTimetable.getTimeList();
            // Each day needs at least one time; the first time's hour anchors slot 0, the same
            // start hour that groupByHour uses.
            byte baseHour = timeList.get(0).getHour();
            List<Collection<TimetableTime>> groupedByHour = TimetableTimeUtils.groupByHour(timeList);
            List<String> hourMinutesList = TimetableTimeUtils.formatMinutes(groupedByHour);
            for (int h = 0; h < hourMinutesList.size(); h++) {
                // Slots wrap past midnight: base 22 and slot 3 give (22 + 3) % 24 = 1.
                int hour = (baseHour + h) % 24;
                String hourMinutes = hourMinutesList.get(h);
                TimetableRow timetableRow = new TimetableRow(TimetableRowType.ROW, hourMinutes, Integer.toString(hour));
                result.add(timetableRow);
            }
        }

        return result;
    }
}
