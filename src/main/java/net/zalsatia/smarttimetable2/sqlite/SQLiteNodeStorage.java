/*
 * Reads nodes from the Node table and turns each row into an SQLiteNode. The public get takes the
 * database from SQLiteStorage, runs a parameterised lookup by Id and wraps any failure in
 * StorageException. Every query selects the same ten columns in one order, and createNode reads
 * them by position. The select template, getColumns and createNode must therefore stay aligned.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.Node;
import net.zalsatia.smarttimetable2.model.NodeStorage;
import net.zalsatia.smarttimetable2.model.StorageException;

public class SQLiteNodeStorage implements NodeStorage {
	
	public static final String TableName = "Node";
	public static final String IdColumn = "Id";
	public static final String NodeLabelIdColumn = "NodeLabelId";
	public static final String ServiceColumn = "Service";
	public static final String LocationLatitudeColumn = "LocationLatitude";
	public static final String LocationLongitudeColumn = "LocationLongitude";
	public static final String VirtualColumn = "Virtual";
	public static final String NonPassengerColumn = "NonPassenger";
	public static final String DepotColumn = "Depot";
	public static final String TicketZoneBorderColumn = "TicketZoneBorder";
	public static final String OnDemandColumn = "OnDemand";
	
	private SQLiteStorage storage;
	
	public SQLiteNodeStorage(SQLiteStorage storage) {
		super();
		this.storage = storage;
	}
	
	@Override
	public Node get(String id) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return this.selectById(db, id);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}

	private static List<Node> dbSelectAll(SQLiteDatabase db) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		// The getColumns projection gives the cursor the column order createNode expects. With no
		// filter or ordering, all rows come back in no guaranteed order.
		Cursor cursor = db.query(false, TableName, getColumns(), null, null, null, null, null, null);
		try {
			while (cursor.move(1)) {
				SQLiteNode node = createNode(cursor);
				nodes.add(node);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nodes;
	}
	
	private Node selectById(SQLiteDatabase db, String id) {
		// %3$s is the Id column, used both as the third selected column and in the WHERE clause,
		// which keeps the selected order equal to createNode's indices 0 to 9.
		String selectByIdSqlTemplate = "SELECT %1$s, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s FROM %11$s WHERE %3$s = ?";
		String sql = String.format(selectByIdSqlTemplate,
				SQLiteNodeStorage.NodeLabelIdColumn, SQLiteNodeStorage.ServiceColumn,
				SQLiteNodeStorage.IdColumn, SQLiteNodeStorage.LocationLatitudeColumn,
				SQLiteNodeStorage.LocationLongitudeColumn, SQLiteNodeStorage.VirtualColumn,
				SQLiteNodeStorage.NonPassengerColumn, SQLiteNodeStorage.DepotColumn,
				SQLiteNodeStorage.TicketZoneBorderColumn, SQLiteNodeStorage.OnDemandColumn,
				SQLiteNodeStorage.TableName);
		String[] args = { id };
		SQLiteNode node = null;
		// This check runs before the query, so a null id never reaches rawQuery and simply yields
		// null, as does an id with no matching row.
		if (id == null)
			return node;
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Only the first matching row is read; any further matches are ignored.
			if (cursor.move(1)) {
				node = createNode(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return node;
	}
	
	private static int dbSelectCount(SQLiteDatabase db) {
		String sql = String.format("SELECT COUNT(*) AS Count FROM %s", TableName);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// COUNT(*) without grouping returns exactly one row, so the trailing 0 applies only to
			// an empty cursor.
			if (cursor.move(1))
				return cursor.getInt(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * Nullable columns stay null instead of taking defaults, so a NULL latitude is null rather
	 * than 0.0. Each flag becomes null for NULL, false for 0 and true for any other integer, so a
	 * stored 2 reads as true.
	 */
	private static SQLiteNode createNode(Cursor cursor) {
		String nodeLabelId = cursor.getString(0);
		String service = cursor.getString(1);
		String id = cursor.getString(2);
		Double locationLatitude = cursor.isNull(3) ? null : Double.valueOf(cursor.getDouble(3));
		Double locationLongitude = cursor.isNull(4) ? null : Double.valueOf(cursor.getDouble(4));
		Boolean virtual = cursor.isNull(5) ? null : Boolean.valueOf(cursor.getInt(5) != 0);
		Boolean nonPassenger = cursor.isNull(6) ? null : Boolean.valueOf(cursor.getInt(6) != 0);
		Boolean depot = cursor.isNull(7) ? null : Boolean.valueOf(cursor.getInt(7) != 0);
		Boolean ticketZoneBorder = cursor.isNull(8) ? null : Boolean.valueOf(cursor.getInt(8) != 0);
		Boolean onDemand = cursor.isNull(9) ? null : Boolean.valueOf(cursor.getInt(9) != 0);
		
		SQLiteNode node = new SQLiteNode(
				nodeLabelId,
				service,
				id,
				locationLatitude,
				locationLongitude,
				virtual,
				nonPassenger,
				depot,
				ticketZoneBorder,
				onDemand);
		return node;
	}
	
	/**
	 * Position 0 is NodeLabelId, 2 is Id and 5 to 9 are the flags, matching createNode's indices.
	 */
	private static String[] getColumns() {
		return new String[] {
				NodeLabelIdColumn,
				ServiceColumn,
				IdColumn,
				LocationLatitudeColumn,
				LocationLongitudeColumn,
				VirtualColumn,
				NonPassengerColumn,
				DepotColumn,
				TicketZoneBorderColumn,
				OnDemandColumn
		};
	}
}
