/*
 * Lists the directions of one route from the RouteDirection table, sorted by ItemOrder, as
 * SQLiteRouteDirection objects read through the database that the given SQLiteStorage supplies.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.RouteDirection;
import net.zalsatia.smarttimetable2.model.RouteDirectionStorage;

public class SQLiteRouteDirectionStorage implements RouteDirectionStorage {
	
	public static final String TableName = "RouteDirection";
	public static final String IdColumn = "Id";
	public static final String RouteIdColumn = "RouteId";
	public static final String TitleColumn = "Title";
	public static final String ItemOrderColumn = "ItemOrder";
	
	private SQLiteStorage storage;
	
	public SQLiteRouteDirectionStorage(SQLiteStorage storage) {
		super();
		this.storage = storage;
	}
	
	@Override
	public List<RouteDirection> findByRouteId(String routeId) {
		SQLiteDatabase db = storage.getDatabase();
		ArrayList<RouteDirection> directions = new ArrayList<RouteDirection>();
		// Binds routeId as the only argument and sorts by ItemOrder, which SQLite allows even
		// though that column is not selected; a route with no rows gives an empty list.
		Cursor cursor = db.query(TableName, getColumns(), String.format("%s = ?", RouteIdColumn),
				new String[] { routeId }, null, null, ItemOrderColumn);
		try {
			while (cursor.move(1)) {
				directions.add(new SQLiteRouteDirection(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return directions;
	}
	
	/**
	 * The order here must match the indexes read in findByRouteId: 0 is Id, 1 is RouteId and 2 is
	 * Title.
	 */
	private static String[] getColumns() {
		return new String[] {
				IdColumn,
				RouteIdColumn,
				TitleColumn
		};
	}
}
