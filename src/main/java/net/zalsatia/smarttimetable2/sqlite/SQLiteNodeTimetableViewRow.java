/*
 * Node timetable row that also carries the title of its route direction, as read by
 * SQLiteNodeTimetableView.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;

public class SQLiteNodeTimetableViewRow extends SQLiteNodeTimetable implements NodeTimetableViewRow {
	
	private String routeDirectionTitle;
	
	public SQLiteNodeTimetableViewRow(NodeTimetable nodeTimetable, String routeDirectionTitle) {
		// Rebuilds the timetable from the given one's getters; no field keeps a reference to that
		// object.
		super(nodeTimetable.getId(), nodeTimetable.getTitle(), nodeTimetable.getRouteId(),
				nodeTimetable.getDirectionId(), nodeTimetable.getNodeId(), nodeTimetable.getItemOrder(),
				nodeTimetable.getDepartures(), nodeTimetable.getCarrier(), nodeTimetable.getValidity(),
				nodeTimetable.getDescriptions());
		this.routeDirectionTitle = routeDirectionTitle;
	}
	
	@Override
	public String getRouteDirectionTitle() {
		return routeDirectionTitle;
	}
}
