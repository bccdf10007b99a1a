/*
 * Declares a node timetable that also carries one extra route-direction title string.
 */
package net.zalsatia.smarttimetable2.model;

public interface NodeTimetableViewRow extends NodeTimetable {

	String getRouteDirectionTitle();
}
