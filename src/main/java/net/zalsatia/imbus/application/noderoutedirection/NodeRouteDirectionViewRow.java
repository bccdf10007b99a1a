/*
 * One list row, either a route header or a direction row under it, carrying the route, the
 * validity flags the builder computed and, on direction rows, the stop timetable entry plus a
 * departure the worker fills in later.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import net.zalsatia.imbus.application.model.DepartureDateTime;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;
import net.zalsatia.smarttimetable2.model.Route;

public class NodeRouteDirectionViewRow {
    private NodeRouteDirectionViewRowType rowType;
    private Route route;
    private boolean isRouteValidityVisible;
    private boolean isRouteValid;
    /**
     * Null on route header rows; the activity and adapter read it only for direction rows.
     */
    private NodeTimetableViewRow nodeTimetableViewRow;
    /**
     * Null until the worker's departure pass; only direction rows get a value.
     */
    private DepartureDateTime departureDateTime;

    public NodeRouteDirectionViewRow(
        NodeRouteDirectionViewRowType rowType,
        Route route,
        boolean isRouteValidityVisible,
        boolean isRouteValid,
        NodeTimetableViewRow nodeTimetableViewRow) {
        this.rowType = rowType;
        this.route = route;
        this.isRouteValidityVisible = isRouteValidityVisible;
        this.isRouteValid = isRouteValid;
        this.nodeTimetableViewRow = nodeTimetableViewRow;
    }

    public NodeRouteDirectionViewRowType getRowType() {
        return this.rowType;
    }

    public Route getRoute() {
        return this.route;
    }

    public boolean isRouteValidityVisible() {
        return this.isRouteValidityVisible;
    }

    public boolean isRouteValid() {
        return this.isRouteValid;
    }

    public NodeTimetableViewRow getNodeTimetableViewRow() {
        return this.nodeTimetableViewRow;
    }

    public DepartureDateTime getDepartureDateTime() { return this.departureDateTime; }

    /**
     * Called on the worker thread before the row's list is posted, so the UI sees the value once
     * the list is handed over.
     */
    public void setDepartureDateTime(DepartureDateTime departureDateTime) {
        this.departureDateTime = departureDateTime;
    }
}
