package net.zalsatia.smarttimetable2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalsatia.smarttimetable2.model.NodeLabel;
import net.zalsatia.smarttimetable2.model.NodeLabelStorage;
import net.zalsatia.smarttimetable2.model.StorageException;

/**
 * Read-only access to node labels, limited to labels linked to at least one node whose Service
 * equals SQLiteStorage.SERVICE_ZTM_GDA.
 */
public class SQLiteNodeLabelStorage implements NodeLabelStorage {

	public static final String TABLE_NAME = "NodeLabel";
	
	// table columns
	public static final String ID_COLUMN = "Id";
	public static final String TEXT_COLUMN = "Text";
	public static final String ITEM_ORDER_COLUMN = "ItemOrder";
	public static final String FIRST_CHAR_INDEX_COLUMN = "FirstCharIndex";
	public static final String LOCATION_LATITUDE_COLUMN = "LocationLatitude";
	public static final String LOCATION_LONGITUDE_COLUMN = "LocationLongitude";
	
	/**
	 * The SQL strings are built on first use and then reused for the life of this instance.
	 */
	private String selectAllSqlQuery = null;
	private String selectByTextsSqlQueryTemplate = null;
	private String selectByFirstCharIndicesSqlQuery = null;
	private SQLiteStorage storage;
	
	public SQLiteNodeLabelStorage(SQLiteStorage storage) {
		super();
		if (storage == null)
			throw new NullPointerException("The 'storage' argument must be not null.");
		this.storage = storage;
	}
	
	@Override
	public List<NodeLabel> findByTexts(Collection<String> texts) throws StorageException {
		// This check sits outside the try block, so the NullPointerException reaches the caller as
		// it is, while failures inside the query are wrapped in StorageException.
		if (texts == null)
			throw new NullPointerException("The 'texts' argument must be not null.");
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelectByTexts(db, texts);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}

	@Override
	public List<NodeLabel> findByFirstCharIndices(
			int firstCharIndexFrom,
			int firstCharIndexTo) throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelectByFirstCharIndices(db, firstCharIndexFrom, firstCharIndexTo);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	@Override
	public List<NodeLabel> getAll() throws StorageException {
		SQLiteDatabase db = storage.getDatabase();
		try {
			return dbSelectAll(db);
		} catch(Exception exc) {
			throw new StorageException(exc);
		}
	}
	
	private List<NodeLabel> dbSelectByTexts(SQLiteDatabase db, Collection<String> texts) {
		if (texts == null)
			throw new NullPointerException("Argument 'texts' must be not null.");
		ArrayList<NodeLabel> nodeLabels = new ArrayList<NodeLabel>();
		Cursor cursor = null;
		try {
			// An empty collection runs no query and returns an empty list.
			if (texts.size() > 0) {
				prepareSelectByTexts();
				// Both lists get one entry per text, so each placeholder has its argument at the
				// same position.
				ArrayList<String> parameterPlaceholders = new ArrayList<String>(texts.size());
				ArrayList<String> arguments = new ArrayList<String>(texts.size());
				for (String text : texts) {
					parameterPlaceholders.add("?");
					arguments.add(text);
				}
				// The service argument must come after all the texts, because its placeholder
				// follows the IN list in the SQL. For three texts the arguments are [t1, t2, t3,
				// service].
				arguments.add(SQLiteStorage.SERVICE_ZTM_GDA);
				String argumentPlaceholders = TextUtils.join(",", parameterPlaceholders);
				// The template keeps a literal %s from the escaped %%s, which is filled here. For
				// three texts it becomes "IN (?,?,?)".
				String sql = String.format(selectByTextsSqlQueryTemplate, argumentPlaceholders);
				cursor = db.rawQuery(sql, arguments.toArray(new String[arguments.size()]));
				// A new cursor is positioned before the first row, so move(1) reaches each row in
				// turn and returns false after the last one.
				while (cursor.move(1)) {
					SQLiteNodeLabel nodeLabel = createNodeLabel(cursor);
					nodeLabels.add(nodeLabel);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nodeLabels;
	}
	
	private List<NodeLabel> dbSelectByFirstCharIndices(
			SQLiteDatabase db, int firstCharIndexFrom, int firstCharIndexTo) {
		prepareSelectByFirstCharIndices();
		// The capacity is only an initial size, not a limit on the result.
		ArrayList<NodeLabel> nodeLabels = new ArrayList<NodeLabel>(200);
		// The argument order follows the placeholders: lower bound, upper bound, then service.
		String[] arguments = new String[] {
				Integer.toString(firstCharIndexFrom),
				Integer.toString(firstCharIndexTo),
				SQLiteStorage.SERVICE_ZTM_GDA
		};
		String sql = selectByFirstCharIndicesSqlQuery;
		Cursor cursor = db.rawQuery(sql, arguments);
		try {
			while (cursor.move(1)) {
				SQLiteNodeLabel nodeLabel = createNodeLabel(cursor);
				nodeLabels.add(nodeLabel);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nodeLabels;
	}
	
	private List<NodeLabel> dbSelectAll(SQLiteDatabase db) {
		prepareSelectAllSqlQuery();
		ArrayList<NodeLabel> nodeLabels = new ArrayList<NodeLabel>(700);
		String[] arguments = new String[] { SQLiteStorage.SERVICE_ZTM_GDA };
		String sql = selectAllSqlQuery;
		Cursor cursor = db.rawQuery(sql, arguments);
		try {
			while (cursor.move(1)) {
				SQLiteNodeLabel nodeLabel = createNodeLabel(cursor);
				nodeLabels.add(nodeLabel);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nodeLabels;
	}
	
	private void prepareSelectByTexts() {
		if (selectByTextsSqlQueryTemplate == null)
			selectByTextsSqlQueryTemplate = String.format(
					"SELECT %1$s " + 
					// All node labels may be found by text.
					// Among them, however, some labels should contain values which
					// don't exist in the Node table (Service column).
					// So, finally, only those node labels are returned which
					// are connected with nodes
					// related to the service data (whatever it will be).
					// This is why the service column is not used in 'IN-predicate'.
					"FROM %2$s nl " +                                               // NodeLabel
					"WHERE nl.%5$s IN (%%s) " +                                     // Text
					"AND EXISTS " +
						"(SELECT 1 FROM %3$s n " +                                  // Node
						"WHERE n.%10$s = nl.%4$s " +                                // NodeLabelId :: Id
						"AND n.%11$s = ?) " +                                       // Service
					"ORDER BY nl.%6$s",                                             // ItemOrder
					TextUtils.join(", ", SQLiteNodeLabelStorage.getColumns("nl.")), // nl is an alias for NodeLabel columns
					TABLE_NAME,
					SQLiteNodeStorage.TableName,
					SQLiteNodeLabelStorage.ID_COLUMN,
					SQLiteNodeLabelStorage.TEXT_COLUMN,
					SQLiteNodeLabelStorage.ITEM_ORDER_COLUMN,
					SQLiteNodeLabelStorage.FIRST_CHAR_INDEX_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LATITUDE_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LONGITUDE_COLUMN,
					SQLiteNodeStorage.NodeLabelIdColumn,
					SQLiteNodeStorage.ServiceColumn,
					SQLiteNodeStorage.IdColumn);
	}
	
	/**
	 * Both bounds are inclusive. If from is greater than to, no rows match.
	 */
	private void prepareSelectByFirstCharIndices() {
		if (selectByFirstCharIndicesSqlQuery == null)
			selectByFirstCharIndicesSqlQuery = String.format(
					"SELECT %1$s " +
					// All node labels may be found by first character indices.
					// Among them, however, some labels should contain values which
					// don't exist in the Node table (Service column).
					// So, finally, only those node labels are returned which
					// are connected with nodes
					// related to the service data (whatever it will be).
					// This is why the service column is not used in 'IN-predicate'.
					"FROM %2$s nl " +                                         // NodeLabel
					"WHERE nl.%7$s >= ? " +                                   // FirstCharIndex
					"AND nl.%7$s <= ? " +                                     // FirstCharIndex
					"AND EXISTS " +
						"(SELECT 1 FROM %3$s n " +                            // Node
						"WHERE n.%10$s = nl.%4$s " +                          // NodeLabelId :: Id
						"AND n.%11$s = ?) " +                                 // Service
					"ORDER BY nl.%7$s, nl.%6$s",                              // FirstCharIndex, ItemOrder
					TextUtils.join(", ", SQLiteNodeLabelStorage.getColumns("nl.")), // nl is an alias for NodeLabel columns
					TABLE_NAME,
					SQLiteNodeStorage.TableName,
					SQLiteNodeLabelStorage.ID_COLUMN,
					SQLiteNodeLabelStorage.TEXT_COLUMN,
					SQLiteNodeLabelStorage.ITEM_ORDER_COLUMN,
					SQLiteNodeLabelStorage.FIRST_CHAR_INDEX_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LATITUDE_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LONGITUDE_COLUMN,
					SQLiteNodeStorage.NodeLabelIdColumn,
					SQLiteNodeStorage.ServiceColumn,
					SQLiteNodeStorage.IdColumn);
	}
	
	/**
	 * Each label appears at most once, even when several of its nodes belong to the service,
	 * because the filter is a subquery rather than a join.
	 */
	private void prepareSelectAllSqlQuery() {
		if (selectAllSqlQuery == null)
			selectAllSqlQuery = String.format(
					"SELECT %1$s " +
					// Not all node labels may be taken. Only they
					// which are connected with nodes related
					// to the service data. (It depends on service value.)
					"FROM %2$s nl " +                                   // NodeLabel
					"WHERE nl.%4$s IN " +                               // Id
						"(SELECT n.%10$s FROM %3$s n " +                // Node - NodeLabelId
						"WHERE n.%11$s = ?) " +                         // Service
					"ORDER BY nl.%6$s",                                 // ItemOrder
					TextUtils.join(", ", SQLiteNodeLabelStorage.getColumns("nl.")), // nl is an alias for NodeLabel columns
					TABLE_NAME,
					SQLiteNodeStorage.TableName,
					SQLiteNodeLabelStorage.ID_COLUMN,
					SQLiteNodeLabelStorage.TEXT_COLUMN,
					SQLiteNodeLabelStorage.ITEM_ORDER_COLUMN,
					SQLiteNodeLabelStorage.FIRST_CHAR_INDEX_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LATITUDE_COLUMN,
					SQLiteNodeLabelStorage.LOCATION_LONGITUDE_COLUMN,
					SQLiteNodeStorage.NodeLabelIdColumn,
					SQLiteNodeStorage.ServiceColumn,
					SQLiteNodeStorage.IdColumn);
	}

	/**
	 * Indices 0 to 5 follow the order of getColumns, which every select here uses. Reordering that
	 * list requires changing these reads.
	 */
	private static SQLiteNodeLabel createNodeLabel(Cursor cursor) {
		String id = cursor.getString(0);
		String text = cursor.getString(1);
		int itemOrder = cursor.getInt(2);
		int firstCharIndex = cursor.getInt(3);
		// isNull is checked first, so a missing coordinate stays null instead of being read as a
		// number.
		Double locationLatitude = cursor.isNull(4) ? null : Double.valueOf(cursor.getDouble(4));
		Double locationLongitude = cursor.isNull(5) ? null : Double.valueOf(cursor.getDouble(5));
		
		SQLiteNodeLabel nodeLabel = new SQLiteNodeLabel(
				id, text, itemOrder, firstCharIndex,
				locationLatitude, locationLongitude);
		return nodeLabel;
	}
	
	/**
	 * The qualifier is put in front of each name as given, so "nl." gives "nl.Id".
	 */
	private static String[] getColumns(String columnQualifier) {
		return new String[] {
				columnQualifier + SQLiteNodeLabelStorage.ID_COLUMN,
				columnQualifier + SQLiteNodeLabelStorage.TEXT_COLUMN,
				columnQualifier + SQLiteNodeLabelStorage.ITEM_ORDER_COLUMN,
				columnQualifier + SQLiteNodeLabelStorage.FIRST_CHAR_INDEX_COLUMN,
				columnQualifier + SQLiteNodeLabelStorage.LOCATION_LATITUDE_COLUMN,
				columnQualifier + SQLiteNodeLabelStorage.LOCATION_LONGITUDE_COLUMN
		};
	}
}
