/*
 * Puts timetable times into consecutive hour slots and renders the minutes of each slot as text.
 * The output of groupByHour is the input of formatMinutes, and a slot's index is the number of
 * hours after the first time's hour.
 */
package net.zalsatia.imbus.application.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.zalsatia.smarttimetable2.model.TimetableTime;

public class TimetableTimeUtils {
    public static List<Collection<TimetableTime>> groupByHour(List<TimetableTime> times) {
        List<Collection<TimetableTime>> result = new ArrayList<>();

        int endIndex = times.size() - 1;
        // The first element's hour becomes slot 0, so an empty list throws
        // IndexOutOfBoundsException here, and any later hour below it is treated as the next day.
        byte startHour = times.get(0).getHour();
        byte endHour = times.get(endIndex).getHour();
        for (int i = 0; i < times.size(); i++) {
            TimetableTime time = times.get(i);
            byte timeHour = time.getHour();
            // Timetable with times after midnight is supported.
            if (timeHour < startHour) {
                timeHour += 24;
            }
            // The slot index counts hours from the start: start 22 and hour 1 become 25 - 22 = 3,
            // and the loop below fills the slots in between with empty lists.
            int where = timeHour - startHour;
            while (where >= result.size()) {
                result.add(new ArrayList<TimetableTime>());
            }
            Collection<TimetableTime> coll = result.get(where);
            coll.add(time);
        }

        for (Collection<TimetableTime> coll : result) {
            // The cast holds because every slot is created as an ArrayList above; each slot is
            // sorted by TimetableTime's natural order.
            Collections.sort((ArrayList<TimetableTime>)coll);
        }
        return result;
    }

    public static List<String> formatMinutes(List<Collection<TimetableTime>> timetableTimes) {
        List<String> result = new ArrayList<>(timetableTimes.size());

        for (int i = 0; i < timetableTimes.size(); i++) {
            Collection<TimetableTime> coll = timetableTimes.get(i);
            // Four characters per time is only the starting capacity, and the builder grows when
            // tags make entries longer.
            StringBuilder sb = new StringBuilder(coll.size() * 4);
            for (TimetableTime time : coll) {
                // Each entry is the two-digit minute, its tags and a space, so every non-empty
                // string ends with a trailing space: minute 5 with empty tags gives "05 ".
                sb.append(format02(time.getMinute())).append(time.getTags()).append(" ");
            }
            result.add(sb.toString());
        }
        return result;
    }

    private static String format02(byte value) {
        char[] chars = new char[2];
        // The digit arithmetic covers 0 to 99: 7 gives '0' and '7', and 42 gives '4' and '2'.
        chars[0] = (char) ('0' + (value / 10));
        chars[1] = (char) ('0' + (value % 10));
        return new String(chars);
    }
}
