/*
 * Checks that DateRange.toString reads "from … to …" with the times of both ends. The start is
 * matched on "10:30" and the end only on its minutes, so the date format is not pinned.
 */
package net.zalsatia.smarttimetable2.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateRangeTest {

    @Test
    public void textShowsTheLocalTimesOfBothEnds() {
        DateTime from = new DateTime(2024, 3, 5, 10, 30, 0);
        String text = new DateRange(from, new DateTime(2024, 3, 6, 22, 15, 0)).toString();
        assertTrue(text, text.startsWith("from ") && text.contains("10:30") && text.contains(" to ") && text.contains(":15"));
    }
}
