/*
 * Tests DepartureScheduler.findDeparture on two daily times, 05:30 untagged and 23:10 tagged "a",
 * with search windows running from a start to an end. It also tests
 * DayCategoryPeriodUtils.getLongestConsistentPeriods on anonymous enabled "DP" periods built by
 * period().
 */
package net.zalsatia.smarttimetable2.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules the next departure rests on: the search window and the consistent day category periods. */
public class DepartureSchedulerTest {

    private final DepartureScheduler scheduler = new DepartureScheduler();
    private final List<TimetableTime> times = Arrays.asList(
            new TimetableTime((byte) 5, (byte) 30), new TimetableTime((byte) 23, (byte) 10, "a"));

    @Test
    public void nextDepartureIsSearchedUpToTheEndOfTheWindowAcrossMidnight() {
        DateTime evening = new DateTime(2024, 3, 5, 23, 20, 0);
        // From 23:20 the 23:10 departure has passed. A window one day long reaches the next
        // morning's 05:30.
        TimetableDateTime next = scheduler.findDeparture(evening, evening.addDays(1), times);
        assertEquals(new DateTime(2024, 3, 6, 5, 30, 0), next.getDateTime());

        // A start exactly at 23:10 still finds that departure, so the start is inclusive and the
        // result keeps its tags.
        TimetableDateTime tagged = scheduler.findDeparture(new DateTime(2024, 3, 5, 23, 10, 0), evening, times);
        assertEquals("a", tagged.getTags());
        // The window ends at 05:00, before 05:30, so nothing is found and the result is null.
        assertNull(scheduler.findDeparture(evening, new DateTime(2024, 3, 6, 5, 0, 0), times));
    }

    @Test
    public void onlyTheLeadingConsistentPeriodsAreKept() {
        DayCategoryPeriod monday = period(4, 5);
        DayCategoryPeriod tuesday = period(5, 6);
        DayCategoryPeriod thursday = period(7, 8);
        // The first two periods touch, since one ends where the next begins. The third starts a
        // day after the second ends, so only the leading run of two is returned.
        assertArrayEquals(new DayCategoryPeriod[] {monday, tuesday},
                DayCategoryPeriodUtils.getLongestConsistentPeriods(new DayCategoryPeriod[] {monday, tuesday, thursday}));
        // A null input yields an empty array, not null.
        assertEquals(0, DayCategoryPeriodUtils.getLongestConsistentPeriods(null).length);
    }

    /**
     * A period from day fromDay to day toDay of one month, with a fixed category and always
     * enabled.
     */
    private static DayCategoryPeriod period(int fromDay, int toDay) {
        DateTime from = new DateTime(2024, 3, fromDay);
        DateTime to = new DateTime(2024, 3, toDay);
        return new DayCategoryPeriod() {
            public String getDayCategoryId() { return "DP"; }
            public DateTime getFrom() { return from; }
            public DateTime getTo() { return to; }
            public boolean isEnabled() { return true; }
        };
    }
}
