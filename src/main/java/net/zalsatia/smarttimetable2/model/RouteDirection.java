/*
 * Declares a read-only route direction, linked to its route by id and carrying a title.
 */
package net.zalsatia.smarttimetable2.model;

public interface RouteDirection {

	String getId();
	
	String getRouteId();	
	
	String getTitle();
}
