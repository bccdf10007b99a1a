/*
 * Stores string values by name in one SQLite table that has one row per name. Each call gets its
 * database from the shared SQLiteStorage. set replaces a value by deleting and then inserting
 * inside a transaction, and get reads the first matching row. clear removes all rows, either
 * directly or on the database of a caller's transaction. The static createTable must have run on
 * the database before the instance methods can find the table.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.zalsatia.smarttimetable2.model.AttributeStorage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.model.Transaction;

public class SQLiteAttributeStorage implements AttributeStorage {
	public SQLiteAttributeStorage(SQLiteStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public void set(String name, String value) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		
		// Makes the delete and insert atomic. If insert throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back, and the old value remains.
		db.beginTransaction();
		
		try {
			// The delete is required because Name is UNIQUE, so inserting an existing name would
			// fail.
			delete(db, name);
			insert(db, name, value);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public String get(String name) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		return selectByName(db, name);
	}
	
	@Override
	public void clear() throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		clear(db);
	}
	
	@Override
	public void clear(Transaction tr) throws StorageException {
		// Any Transaction not made by the SQLite layer fails here with ClassCastException. The
		// rows are deleted on that transaction's database, so they are committed or rolled back
		// with it.
		SQLiteTransaction strans = (SQLiteTransaction)tr;
		clear(strans.getDatabase());
	}
	
	private SQLiteStorage storage;
	
	public static final String TableName = "Attribute";
	public static final String NameColumn = "Name";
	public static final String ValueColumn = "Value";
	
	/**
	 * Name is NOT NULL and UNIQUE, while Value may be null. A null value is therefore stored, and
	 * get returns null for it as it does for a missing name.
	 */
	public static void createTable(SQLiteDatabase database) {
		StringBuffer buff = new StringBuffer();
		buff.append("CREATE TABLE ")
			.append(TableName)
			.append(" (")
			.append(NameColumn)
			.append(" TEXT NOT NULL UNIQUE, ")
			.append(ValueColumn)
			.append(" TEXT")
			.append(")");
		
		database.execSQL(buff.toString());
	}
	
	public static void dropTable(SQLiteDatabase database) {
		StringBuffer buff = new StringBuffer();
		buff.append("DROP TABLE IF EXISTS ")
			.append(TableName);
		
		database.execSQL(buff.toString());
	}
	
	private static String selectByName(SQLiteDatabase database, String name) {
		Cursor c = database.query(TableName, getAllColumns(), String.format("%s = ?", NameColumn), new String[]{name}, null, null, null);
		try {
			// The cursor starts before the first row. Index 1 is Value because getAllColumns lists
			// Name and then Value.
			if (c.move(1)) {
				return c.getString(1);
			}
			
			return null;
		} finally {
			if (c != null) c.close();
		}
	}
	
	private static void insert(SQLiteDatabase database, String name, String value) throws StorageException {
		String sql = String.format("INSERT INTO %s (%s, %s) VALUES (?, ?)", TableName, NameColumn, ValueColumn);
		try {
			database.execSQL(sql, new Object[] {name, value});
		} catch (SQLException exc) {
			// This also covers constraint failures, for example a null name violating NOT NULL.
			throw new StorageException(exc);
		}
	}
	
	private static void delete(SQLiteDatabase database, String name) {
		database.delete(TableName, String.format("%s = ?", NameColumn), new String[]{name});
	}
	
	private static void clear(SQLiteDatabase database) {
		// A null where clause deletes every row in the table.
		database.delete(TableName, null, null);
	}
	
	private static String[] getAllColumns() {
		return new String[] {
				NameColumn, ValueColumn
		};
	}
}
