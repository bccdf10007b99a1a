/*
 * Pairs a timetable date-time with a flag telling whether that departure time is determined; both
 * values are set once in the constructor and only read afterwards.
 */
package net.zalsatia.imbus.application.model;

import net.zalsatia.smarttimetable2.model.TimetableDateTime;

public class DepartureDateTime {
    private TimetableDateTime timetableDateTime;
    private boolean determined;

    public DepartureDateTime(TimetableDateTime timetableDateTime, boolean determined) {
        this.timetableDateTime = timetableDateTime;
        this.determined = determined;
    }

    public TimetableDateTime getTimetableDateTime() {
        return timetableDateTime;
    }

    public boolean isDetermined() {
        return determined;
    }
}
