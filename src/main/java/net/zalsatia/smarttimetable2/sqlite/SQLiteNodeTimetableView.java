/*
 * Builds the select list and the row reader for a query joining node timetables with their route
 * direction: the eleven node-timetable columns come first, then the direction title.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;

/**
 * Reads node timetables joined with their route direction (NodeTimetable nt, RouteDirection d).
 */
public class SQLiteNodeTimetableView {
	
	/**
	 * Derived from getColumns, so the title index follows if that list changes; it is 11 now.
	 */
	private static final int NODE_TIMETABLE_COLUMN_COUNT = SQLiteNodeTimetableStorage.getColumns("").length;
	
	public static String[] getColumns(String nodeTimetableQualifier, String routeDirectionQualifier) {
		String[] nodeTimetableColumns = SQLiteNodeTimetableStorage.getColumns(nodeTimetableQualifier);
		String[] columns = new String[nodeTimetableColumns.length + 1];
		System.arraycopy(nodeTimetableColumns, 0, columns, 0, nodeTimetableColumns.length);
		columns[nodeTimetableColumns.length] = routeDirectionQualifier + SQLiteRouteDirectionStorage.TitleColumn;
		return columns;
	}
	
	public static SQLiteNodeTimetableViewRow createNodeTimetableViewRow(Cursor cursor, int offset) {
		SQLiteNodeTimetable nodeTimetable = SQLiteNodeTimetableStorage.createNodeTimetable(cursor, offset);
		// With offset 0 the title is read from column 11, right after the node-timetable columns.
		return new SQLiteNodeTimetableViewRow(nodeTimetable, cursor.getString(offset + NODE_TIMETABLE_COLUMN_COUNT));
	}
}
