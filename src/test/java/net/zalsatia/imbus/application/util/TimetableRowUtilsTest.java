/*
 * Tests TimetableRowUtils.create on one day timetable. The result starts with a separator row
 * holding the day category name, followed by one row per hour whose text lists that hour's
 * minutes.
 */
package net.zalsatia.imbus.application.util;

import static org.junit.Assert.assertEquals;

import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.nodetimetable.TimetableRowType;
import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.TimetableTime;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TimetableRowUtilsTest {

    @Test
    public void nightTimetableRunsPastMidnightHourByHour() {
        DayTimetable night = new DayTimetable(new DayCategory("Sobota", "SO"), Arrays.asList(
                time(23, 45, ""), time(23, 15, "n"), time(0, 15, ""), time(2, 15, "")));

        // The input is unsorted and crosses midnight: 23:45, 23:15 tagged "n", 0:15 and 2:15.
        List<TimetableRow> rows = TimetableRowUtils.create(new DayTimetable[] {night});

        // Five rows: the separator plus hours 23, 0, 1 and 2. Hour 1 has no departure but still
        // gets a row with empty text, so hours run without gaps from first to last across
        // midnight.
        assertEquals(5, rows.size());
        assertEquals(TimetableRowType.SEPARATOR, rows.get(0).getType());
        assertEquals("Sobota", rows.get(0).getText());
        String[] hours = {"23", "0", "1", "2"};
        // Minutes in one hour are sorted, and each is followed by its tags and a space. 23:15n and
        // 23:45 therefore become "15n 45 ".
        String[] minutes = {"15n 45 ", "15 ", "", "15 "};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(TimetableRowType.ROW, rows.get(i + 1).getType());
            assertEquals(hours[i], rows.get(i + 1).getHeader());
            assertEquals(minutes[i], rows.get(i + 1).getText());
        }
    }

    private static TimetableTime time(int hour, int minute, String tags) {
        return new TimetableTime((byte) hour, (byte) minute, tags);
    }
}
