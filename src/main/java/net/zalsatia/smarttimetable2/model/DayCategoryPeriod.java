package net.zalsatia.smarttimetable2.model;

/**
 * Represents a range of time when a day category is active.
 */
public interface DayCategoryPeriod {

	/**
	 * Refers to the day category by its ID, not by the object.
	 */
	String getDayCategoryId();
	
	DateTime getFrom();
	
	DateTime getTo();
	
	boolean isEnabled();
	
}
