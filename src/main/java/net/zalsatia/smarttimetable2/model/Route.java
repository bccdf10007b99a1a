/*
 * Declares read-only accessors for a route: id, category, service, texts, validity bounds and item
 * order.
 */
package net.zalsatia.smarttimetable2.model;

public interface Route {

	String getId();
	
	String getCategory();
	
	String getService();
	
	String getTitle();
	
	String getDescription();
	
	DateTime getValidFrom();
	
	DateTime getValidTo();
	
	int getItemOrder();
}
