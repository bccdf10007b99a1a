/*
 * Declares read-only accessors for a node label: id, text, first-char index, item order and
 * coordinates.
 */
package net.zalsatia.smarttimetable2.model;

public interface NodeLabel {

	String getId();
	
	int getFirstCharIndex();
	
	String getText();
	
	int getItemOrder();
	
	Double getLocationLatitude();
	
	Double getLocationLongitude();
}
