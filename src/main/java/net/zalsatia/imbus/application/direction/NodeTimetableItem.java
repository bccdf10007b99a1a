/*
 * Pairs one stop's NodeTimetable with a departure time that is set separately and shown by the
 * list adapter; an item counts as clickable only when its timetable exists and has at least one
 * departure.
 */
package net.zalsatia.imbus.application.direction;

import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;

public class NodeTimetableItem {
    private NodeTimetable nodeTimetable;
    private TimetableDateTime departureDateTime;

    public NodeTimetableItem(NodeTimetable nodeTimetable){
        this.nodeTimetable = nodeTimetable;
    }

    public NodeTimetable getNodeTimetable() {
        return nodeTimetable;
    }

    public TimetableDateTime getDepartureDateTime() {
        return departureDateTime;
    }

    public void setDepartureDateTime(TimetableDateTime departureDateTime) {
        this.departureDateTime = departureDateTime;
    }

    public boolean isClickable() {
        return nodeTimetable != null && nodeTimetable.getDepartures() != null
                && nodeTimetable.getDepartures().length > 0;
    }
}
