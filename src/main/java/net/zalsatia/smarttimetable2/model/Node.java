/*
 * Declares read-only accessors for a node: its id, its label id, coordinates, several Boolean
 * flags and a service string.
 */
package net.zalsatia.smarttimetable2.model;

public interface Node {

	String getId();
	
	String getNodeLabelId();
	
	Double getLocationLatitude();
	
	Double getLocationLongitude();
	
	Boolean isTicketZoneBorder();
	
	Boolean isDepot();
	
	Boolean isNonPassenger();
	
	Boolean isOnDemand();
	
	Boolean isVirtual();
	
	String getService();
}
