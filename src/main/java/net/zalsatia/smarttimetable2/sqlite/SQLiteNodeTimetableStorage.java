/*
 * Loads node timetables from the NodeTimetable table by matching one column, ordered by ItemOrder.
 * getColumns fixes an eleven-column select list and createNodeTimetable reads a cursor row by the
 * same positions, so the two must change together; SQLiteNodeTimetableView reuses both to add a
 * joined column after them. Dates come back as Unix seconds through strftime, and binary columns
 * are decoded by frame readers into arrays. Any failure in a lookup is rethrown as
 * StorageException.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.binary.DayTimetableCollectionFrameReader;
import net.zalsatia.smarttimetable2.binary.NodeTimetableDescriptionCollectionFrameReader;
import net.zalsatia.smarttimetable2.model.DateRange;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;
import net.zalsatia.smarttimetable2.model.NodeTimetableStorage;
import net.zalsatia.smarttimetable2.model.StorageException;

public class SQLiteNodeTimetableStorage implements NodeTimetableStorage {
	
	public static final String TableName = "NodeTimetable";
	public static final String IdColumn = "Id";
	public static final String TitleColumn = "Title";
	public static final String RouteIdColumn = "RouteId";
	public static final String RouteDirectionIdColumn = "RouteDirectionId";
	public static final String NodeIdColumn = "NodeId";
	public static final String ItemOrderColumn = "ItemOrder";
	public static final String DeparturesColumn = "Departures";
	public static final String CarrierColumn = "Carrier";
	public static final String ValidFromColumn = "ValidFrom";
	public static final String ValidToColumn = "ValidTo";
	public static final String DescriptionsColumn = "Descriptions";
	
	private SQLiteStorage storage;
	
	public SQLiteNodeTimetableStorage(SQLiteStorage storage) {
		super();
		this.storage = storage;
	}
	
	@Override
	public List<NodeTimetable> findByDirectionId(String directionId) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelect(db, RouteDirectionIdColumn, directionId);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	@Override
	public NodeTimetable findById(String timetableId) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			List<NodeTimetable> nodeTimetables = dbSelect(db, IdColumn, timetableId);
			// Null when no row has the id; if several do, the one with the lowest ItemOrder is
			// returned.
			return nodeTimetables.isEmpty() ? null : nodeTimetables.get(0);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	private static List<NodeTimetable> dbSelect(SQLiteDatabase db, String column, String value) {
		ArrayList<NodeTimetable> nodeTimetables = new ArrayList<NodeTimetable>();
		// For IdColumn this builds SELECT nt.Id, nt.Title, ..., strftime('%s', nt.ValidFrom),
		// strftime('%s', nt.ValidTo), nt.Descriptions FROM NodeTimetable nt WHERE nt.Id = ? ORDER
		// BY nt.ItemOrder. The value is bound to the placeholder, while the column name is
		// formatted in and must come from the constants above.
		String sql = String.format("SELECT %s FROM %s nt WHERE nt.%s = ? ORDER BY nt.%s",
				TextUtils.join(", ", getColumns("nt.")), TableName, column, ItemOrderColumn);
		Cursor cursor = db.rawQuery(sql, new String[] { value });
		try {
			// A new cursor sits before the first row, so move(1) steps onto each row in turn and
			// returns false after the last.
			while (cursor.move(1)) {
				nodeTimetables.add(createNodeTimetable(cursor, 0));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nodeTimetables;
	}
	
	/**
	 * offset is the index of the Id column in the cursor row, and the next ten columns are read in
	 * getColumns order; with offset 3, Descriptions is read from column 13.
	 */
	public static SQLiteNodeTimetable createNodeTimetable(Cursor cursor, int offset) {
		String id = cursor.getString(offset);
		String title = cursor.getString(offset + 1);
		String routeId = cursor.getString(offset + 2);
		String directionId = cursor.getString(offset + 3);
		String nodeId = cursor.getString(offset + 4);
		int itemOrder = cursor.getInt(offset + 5);
		DayTimetable[] departures = readDepartures(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
		String carrier = cursor.getString(offset + 7);
		// strftime yields NULL for a NULL date, which becomes a null end of the DateRange.
		DateTime validFrom = cursor.isNull(offset + 8) ? null : DateTime.fromUnixTime(cursor.getLong(offset + 8));
		DateTime validTo = cursor.isNull(offset + 9) ? null : DateTime.fromUnixTime(cursor.getLong(offset + 9));
		NodeTimetableDescription[] descriptions = readDescriptions(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
		
		return new SQLiteNodeTimetable(id, title, routeId, directionId, nodeId, itemOrder,
				departures, carrier, new DateRange(validFrom, validTo), descriptions);
	}
	
	/**
	 * The doubled %% becomes a literal %s in the SQL, so strftime('%s', ...) turns each validity
	 * date into Unix seconds. An empty qualifier gives bare column names.
	 */
	public static String[] getColumns(String columnQualifier) {
		return new String[] {
				columnQualifier + IdColumn,
				columnQualifier + TitleColumn,
				columnQualifier + RouteIdColumn,
				columnQualifier + RouteDirectionIdColumn,
				columnQualifier + NodeIdColumn,
				columnQualifier + ItemOrderColumn,
				columnQualifier + DeparturesColumn,
				columnQualifier + CarrierColumn,
				String.format("strftime('%%s', %s%s)", columnQualifier, ValidFromColumn),
				String.format("strftime('%%s', %s%s)", columnQualifier, ValidToColumn),
				columnQualifier + DescriptionsColumn
		};
	}
	
	private static DayTimetable[] readDepartures(byte[] blob) {
		// A null blob, or a reader that returns null, yields an empty array, so callers never see
		// null departures.
		List<DayTimetable> dayTimetables = blob != null ? DayTimetableCollectionFrameReader.read(blob, 0) : null;
		return dayTimetables != null ? dayTimetables.toArray(new DayTimetable[dayTimetables.size()]) : new DayTimetable[0];
	}
	
	private static NodeTimetableDescription[] readDescriptions(byte[] blob) {
		// Descriptions get the same handling: the result is empty, never null.
		List<NodeTimetableDescription> descriptions = blob != null ? NodeTimetableDescriptionCollectionFrameReader.read(blob, 0) : null;
		return descriptions != null ? descriptions.toArray(new NodeTimetableDescription[descriptions.size()]) : new NodeTimetableDescription[0];
	}
}
