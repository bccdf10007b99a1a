/*
 * Holds the fixed string values for query modes: full, items and hashcode.
 */
package net.zalsatia.smarttimetable2.net;

public class QueryMode {
	
	public static final String FULL = "full";
	public static final String ITEMS = "items";
	public static final String HASHCODE = "hashcode";

}
