/*
 * Looks up a day category by id in SQLite, maps the first matching row to a DayCategory, and
 * returns null when no row matches. Any failure is wrapped in StorageException.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayCategoryStorage;
import net.zalsatia.smarttimetable2.model.StorageException;

public class SQLiteDayCategoryStorage implements DayCategoryStorage {
	public SQLiteDayCategoryStorage(SQLiteStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public DayCategory find(String id) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		
		try {
			return dbSelect(db, id);
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}
	
	private SQLiteStorage storage;
	
	private DayCategory dbSelect(SQLiteDatabase database, String id) {
		// Only the first matching row is used, so if several rows share an id, SQLite decides
		// which one is returned.
		Cursor c = database.query(TableName, getColumns(), String.format("%s = ?", IdColumn), new String[]{id}, null, null, null);
		try {
			if (c.move(1)) {
				return createDayCategory(c);
			}
			
			return null;
		} finally {
			if (c != null) c.close();
		}
	}
	
	private DayCategory createDayCategory(Cursor c) {
		// Title is index 0 and Id is index 1 because getColumns lists them in that order. The
		// constructor also takes the title first.
		String title = c.getString(0);
		String id = c.getString(1);
		
		return new DayCategory(title, id);
	}
	
	private static final String TableName = "DayCategory";
	private static final String TitleColumn = "Title";
	private static final String IdColumn = "Id";
	
	private static String[] getColumns() {
		return new String[] {
				TitleColumn, IdColumn
		};
	}
}
