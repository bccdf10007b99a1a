/*
 * Reads routes from the Route table, chosen by category or by a set of titles, always limited to
 * the Service value SQLiteStorage.SERVICE_ZTM_GDA and sorted by ItemOrder. Both finders build a
 * WHERE fragment with its arguments and pass them to dbSelect, which adds the service condition
 * and maps each row through createRoute. createRoute reads columns by position in the order
 * getColumns lists them, so the two must stay in step. Query failures reach callers as
 * StorageException.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.RouteStorage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.util.StringUtils;

public class SQLiteRouteStorage implements RouteStorage {
	
	public static final String TableName = "Route";
	public static final String IdColumn = "Id";
	public static final String CategoryColumn = "Category";
	public static final String ServiceColumn = "Service";
	public static final String TitleColumn = "Title";
	public static final String DescriptionColumn = "Description";
	public static final String ValidFromColumn = "ValidFrom";
	public static final String ValidToColumn = "ValidTo";
	public static final String ItemOrderColumn = "ItemOrder";
	
	private SQLiteStorage storage;
	
	public SQLiteRouteStorage(SQLiteStorage storage) {
		super();
		this.storage = storage;
	}
	
	@Override
	public List<Route> findByCategory(String category) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelect(db, String.format("%s = ?", CategoryColumn), new String[] { category });
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	@Override
	public List<Route> findByTitles(Collection<String> titles) throws StorageException {
		// A null collection fails before the try, so it surfaces as a plain NullPointerException;
		// an empty one returns an empty list without touching the database.
		if (titles == null)
			throw new NullPointerException("The 'titles' argument must be not null.");
		if (titles.isEmpty())
			return new ArrayList<Route>();
		SQLiteDatabase db = storage.getDatabase();
		try {
			// The number of placeholders must equal titles.size(), because that many values are
			// bound on the next line; a title given twice still matches each route only once under
			// IN.
			String where = String.format("%s IN (%s)", TitleColumn, StringUtils.join(",", "?", titles.size()));
			return dbSelect(db, where, titles.toArray(new String[titles.size()]));
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	private static List<Route> dbSelect(SQLiteDatabase db, String where, String[] whereArgs) {
		ArrayList<Route> routes = new ArrayList<Route>();
		// The service value goes last because its placeholder follows the caller's fragment in the
		// SQL: two titles give args [title1, title2, SERVICE_ZTM_GDA].
		String[] args = new String[whereArgs.length + 1];
		System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
		args[whereArgs.length] = SQLiteStorage.SERVICE_ZTM_GDA;
		// The alias is put in front of the fragment, so the fragment must start with a bare column
		// name: Category = ? becomes r.Category = ?.
		String sql = String.format("SELECT %s FROM %s r WHERE r.%s AND r.%s = ? ORDER BY r.%s",
				TextUtils.join(", ", getColumns("r.")), TableName, where, ServiceColumn, ItemOrderColumn);
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.move(1)) {
				routes.add(createRoute(cursor, 0));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return routes;
	}
	
	public static SQLiteRoute createRoute(Cursor cursor, int offset) {
		String id = cursor.getString(offset);
		String category = cursor.getString(offset + 1);
		String service = cursor.getString(offset + 2);
		String title = cursor.getString(offset + 3);
		String description = cursor.getString(offset + 4);
		// ValidFrom and ValidTo arrive as Unix seconds, produced by the strftime columns in
		// getColumns; a NULL date stays null rather than becoming time zero.
		DateTime validFrom = cursor.isNull(offset + 5) ? null : DateTime.fromUnixTime(cursor.getLong(offset + 5));
		DateTime validTo = cursor.isNull(offset + 6) ? null : DateTime.fromUnixTime(cursor.getLong(offset + 6));
		int itemOrder = cursor.getInt(offset + 7);
		
		return new SQLiteRoute(id, category, service, title, description, validFrom, validTo, itemOrder);
	}
	
	/**
	 * Each column name gets the caller's qualifier, so r. gives r.Id. The doubled %% in the format
	 * leaves a literal %s, which gives strftime('%s', r.ValidFrom).
	 */
	public static String[] getColumns(String columnQualifier) {
		return new String[] {
				columnQualifier + IdColumn,
				columnQualifier + CategoryColumn,
				columnQualifier + ServiceColumn,
				columnQualifier + TitleColumn,
				columnQualifier + DescriptionColumn,
				String.format("strftime('%%s', %s%s)", columnQualifier, ValidFromColumn),
				String.format("strftime('%%s', %s%s)", columnQualifier, ValidToColumn),
				columnQualifier + ItemOrderColumn
		};
	}
}
