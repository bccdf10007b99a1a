/*
 * Groups the timetable rows of one node label by route. The finder takes the database from the
 * shared SQLiteStorage and runs one joined query over routes, route directions and node
 * timetables. Any failure is wrapped in StorageException. Each row holds the route columns
 * followed by the node timetable columns. The route part becomes the map key and the rest is
 * appended to that route's list, so map order follows route ItemOrder.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalsatia.smarttimetable2.model.NodeRouteDirectionView;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.StorageException;

public class SQLiteNodeRouteDirectionView implements NodeRouteDirectionView {
	
	private SQLiteStorage storage;
	
	public SQLiteNodeRouteDirectionView(SQLiteStorage storage) {
		super();
		if (storage == null)
			throw new NullPointerException("The 'storage' argument must be not null.");
		this.storage = storage;
	}

	@Override
	public Map<Route, List<NodeTimetableViewRow>> findByNodeLabelId(String nodeLabelId) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelectByNodeLabelId(db, nodeLabelId);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	/**
	 * The query is rebuilt on every call. It keeps only the directions of each route and the
	 * timetables that match both route and direction for the given node label, within the fixed
	 * service value.
	 */
	private static LinkedHashMap<Route, List<NodeTimetableViewRow>>
			dbSelectByNodeLabelId(SQLiteDatabase db, String nodeLabelId)
	{
		LinkedHashMap<Route, List<NodeTimetableViewRow>> result =
				new LinkedHashMap<Route, List<NodeTimetableViewRow>>(10);
		String[] routeColumns = SQLiteRouteStorage.getColumns("r.");
		String routeColumnsStr = TextUtils.join(", ", routeColumns);
		String nodeTimetableColumnsStr =
			TextUtils.join(", ", SQLiteNodeTimetableView.getColumns("nt.", "d."));
		// Timetable columns follow the route columns in the SELECT list, so their first cursor
		// index equals the route column count; with six route columns it would be 6.
		int nodeTimetableColumnIndex = routeColumns.length;
		String sql = String.format(
				"SELECT %4$s, %5$s " +
				"FROM %1$s r " +
				"INNER JOIN %2$s d ON r.%6$s = d.%10$s " +
				"INNER JOIN %3$s nt ON r.%6$s = nt.%11$s AND d.%9$s = nt.%12$s AND nt.%13$s = ? " +
				"WHERE r.%7$s = ? " +
				"ORDER BY r.%8$s",
				SQLiteRouteStorage.TableName,
				SQLiteRouteDirectionStorage.TableName,
				SQLiteNodeTimetableStorage.TableName,
				routeColumnsStr, nodeTimetableColumnsStr,
				SQLiteRouteStorage.IdColumn, SQLiteRouteStorage.ServiceColumn, SQLiteRouteStorage.ItemOrderColumn,
				SQLiteRouteDirectionStorage.IdColumn, SQLiteRouteDirectionStorage.RouteIdColumn,
				SQLiteNodeTimetableStorage.RouteIdColumn, SQLiteNodeTimetableStorage.RouteDirectionIdColumn,
				"NodeLabelId");
		// Arguments bind in the order their placeholders appear in the SQL text: the node label id
		// in the join comes before the service in WHERE, and swapping them would bind each value
		// to the other column.
		Cursor cursor = db.rawQuery(sql, new String[] { nodeLabelId, SQLiteStorage.SERVICE_ZTM_GDA });
		try {
			while (cursor.move(1)) {
				SQLiteRoute route = SQLiteRouteStorage.createRoute(cursor, 0);
				SQLiteNodeTimetableViewRow nodeTimetableViewRow =
					SQLiteNodeTimetableView.createNodeTimetableViewRow(
							cursor, nodeTimetableColumnIndex);
				
				List<NodeTimetableViewRow> routeTimetables = null;
				// Rows collapse into one entry only when the route objects built from them compare
				// equal. The first row of a route creates its list and later rows look that list
				// up.
				if (!result.containsKey(route)) {
					routeTimetables = new ArrayList<NodeTimetableViewRow>(2);
					result.put(route, routeTimetables);
				}
				if (routeTimetables == null)
					routeTimetables = result.get(route);
				routeTimetables.add(nodeTimetableViewRow);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
}
