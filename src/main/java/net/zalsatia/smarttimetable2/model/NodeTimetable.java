package net.zalsatia.smarttimetable2.model;

/**
 * Represents a single timetable for the route/direction combination, applicable to a single stop node.
 *  
 *
 */
public interface NodeTimetable {

	String getId();
	
	String getNodeId();
	
	String getRouteId();
	
	String getDirectionId();

	DateRange getValidity();
	
	String getTitle();
	
	NodeTimetableDescription[] getDescriptions();
	
	/**
	 * Each entry carries its own DayCategory, which NodeTimetableUtils collects across timetables.
	 */
	DayTimetable[] getDepartures();
	
	int getItemOrder();
	
	String getCarrier();
}
