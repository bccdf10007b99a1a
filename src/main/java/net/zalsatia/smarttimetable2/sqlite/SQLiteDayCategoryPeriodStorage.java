/*
 * Reads day-category periods from SQLite. It finds either the period that contains a given moment
 * or all periods that overlap a range. Both queries compare the stored From and To text, converted
 * to Unix seconds by strftime('%s'), against DateTime values whose ticks are divided by 1000. A
 * null category list means no filter, while an empty list returns nothing without a query. Every
 * failure during a query is wrapped in StorageException.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriod;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriodStorage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.util.StringUtils;

public class SQLiteDayCategoryPeriodStorage implements DayCategoryPeriodStorage {
	public SQLiteDayCategoryPeriodStorage(SQLiteStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public DayCategoryPeriod find(DateTime now, String[] dayCategoryIds, boolean enabledOnly) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		
		try {
			// Any runtime failure, including a null now, surfaces as StorageException.
			return dbSelect(db, now, dayCategoryIds, enabledOnly);
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}
	
	@Override
	public DayCategoryPeriod[] findByIntersect(DateTime from, DateTime to, String[] dayCategoryIds, boolean enabledOnly)
			throws StorageException {
		
		SQLiteDatabase db = storage.getDatabase();
		try {
			ArrayList<DayCategoryPeriod> periods = dbSelect(db, from, to, dayCategoryIds, enabledOnly);
			return periods.toArray(new DayCategoryPeriod[periods.size()]);
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}
	
	private SQLiteStorage storage;
	
	/**
	 * Returns the first period with From <= now < To. There is no ORDER BY, so when periods
	 * overlap, SQLite decides which one is returned.
	 */
	private DayCategoryPeriod dbSelect(SQLiteDatabase database, DateTime now, String[] dayCategoryIds, boolean enabledOnly) {
		final String[] allCols = getColumns();
		String where = getSelection();
		
		ArrayList<String> args = new ArrayList<String>(16);
		args.add(enabledOnly ? "1" : "0"); // Enabled >= 1: the enabled periods; Enabled >= 0: all of them
		
		// strftime('%s') yields seconds, so ticks are divided by 1000; for example 90500 ticks
		// become 90 and the sub-second part is dropped.
		long nowSeconds = now.getTicks() / 1000;
		args.add(Long.toString(nowSeconds));
		// The selection has two placeholders for now, one for each bound.
		args.add(Long.toString(nowSeconds));
		
		if (dayCategoryIds != null) {
			if (dayCategoryIds.length > 0) {
				// One placeholder is added per id, and the ids are appended in the same order, so
				// they bind after the enabled flag and the two time bounds.
				String csv = StringUtils.join(",", "?", dayCategoryIds.length);
				where = String.format("%s AND %s IN (%s)", where, DayCategoryIdColumn, csv);
				Collections.addAll(args, dayCategoryIds);
			} else {
				return null;
			}
		}
		
		Cursor c = database.query(TableName,
				allCols,
				where,
				args.toArray(new String[args.size()]),
				null,
				null,
				null);
		
		try {
			if (c.move(1)) {
				return createDayCategoryPeriod(c);
			}
			
			return null;
		} finally {
			if (c != null) c.close();
		}		
	}

	/**
	 * Returns the periods with To > from and From < to, sorted by From. Both tests are strict, so
	 * a period from 10 to 20 is excluded for a range starting at 20 and for one ending at 10.
	 */
	private ArrayList<DayCategoryPeriod> dbSelect(SQLiteDatabase database, DateTime from, DateTime to, String[] dayCategoryIds, boolean enabledOnly) {
		ArrayList<DayCategoryPeriod> periods = new ArrayList<DayCategoryPeriod>();
		
		final String[] allCols = getColumns();
		String where = getSelectionByIntersect();
		
		ArrayList<String> argStrings = new ArrayList<String>();
		argStrings.add(enabledOnly ? "1" : "0");
		
		long fromSeconds = from.getTicks() / 1000;
		long toSeconds = to.getTicks() / 1000;
		
		argStrings.add(Long.toString(fromSeconds));
		argStrings.add(Long.toString(toSeconds));
		
		if (dayCategoryIds != null) {
			if (dayCategoryIds.length > 0) {
				String csv = StringUtils.join(",", "?", dayCategoryIds.length);
				where = where + String.format(" AND %s IN (%s)", DayCategoryIdColumn, csv);
				
				for (String id : dayCategoryIds)
					argStrings.add(id);
			} else {
				//As if nothing found.
				return periods;
			}
		}
		
		final String[] args = argStrings.toArray(new String[argStrings.size()]);
		
		Cursor c = database.query(TableName,
				allCols,
				where,
				args,
				null,
				null,
				FromColumn);
		
		try {
			while (c.move(1)) {
				DayCategoryPeriod period = createDayCategoryPeriod(c);
				periods.add(period);
			}
		} finally {
			if (c != null) c.close();
		}
		
		return periods;
	}
	
	/**
	 * Backticks quote the names because From and To are SQL keywords.
	 */
	private static final String TableName = '`' + "DayCategoryPeriod" + '`';
	private static final String DayCategoryIdColumn = '`'+"DayCategoryId"+'`';
	private static final String FromColumn = '`' + "From" + '`';
	private static final String ToColumn = '`' + "To" + '`';
	private static final String EnabledColumn = '`'+"Enabled"+'`';
	
	/**
	 * These select expressions return Unix seconds, which createDayCategoryPeriod reads with
	 * getLong.
	 */
	private static final String FROM_COLUMN_STRFTIME = String.format("strftime('%%s', %s)", FromColumn);
	private static final String TO_COLUMN_STRFTIME = String.format("strftime('%%s', %s)", ToColumn);
	
	/**
	 * Built lazily on first use and then reused by the same instance.
	 */
	private transient String selection = null;
	private transient String selectionByIntersect = null;
	
	private String getSelection() {
		if (selection == null) {
			// The bounds are half-open: with From at 100 and To at 200 seconds, a now of 100
			// matches but a now of 200 does not. The three placeholders are, in order, the enabled
			// flag, now and now.
			selection = String.format("%s >= ? AND (? >= CAST(strftime('%%s', %s) AS NUMERIC)) AND (? < CAST(strftime('%%s', %s) AS NUMERIC)) ",
					EnabledColumn, FromColumn, ToColumn);
		}
		
		return selection;
	}
	
	private String getSelectionByIntersect() {
		if (selectionByIntersect == null) {
			// Positional indexes put To (%3$s) in the first comparison and From (%2$s) in the
			// second, matching the argument order enabled, from, to.
			selectionByIntersect = String.format("(%1$s >= ?) AND (CAST(strftime('%%s', %3$s) AS NUMERIC) > ?) AND (CAST(strftime('%%s', %2$s) AS NUMERIC) < ?)",
					EnabledColumn, FromColumn, ToColumn);
		}
		
		return selectionByIntersect;
	}
	
	private static DayCategoryPeriod createDayCategoryPeriod(Cursor c) {
		// Indexes follow getColumns: id, From seconds, To seconds, Enabled. Any nonzero Enabled
		// counts as true.
		String dayCategoryId = c.getString(0);
		DateTime from = DateTime.fromUnixTime(c.getLong(1));
		DateTime to = DateTime.fromUnixTime(c.getLong(2));
		boolean enabled = c.getInt(3) != 0;
		
		return new SQLiteDayCategoryPeriod(dayCategoryId, from, to, enabled);
	}
	
	private static String[] getColumns() {
		return new String[] {
			  DayCategoryIdColumn,
			  FROM_COLUMN_STRFTIME,
			  TO_COLUMN_STRFTIME,
			  EnabledColumn
		};
	}
}
