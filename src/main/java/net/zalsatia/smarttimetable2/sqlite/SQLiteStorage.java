/*
 * Implements the Storage interface on top of one SQLite database file whose path is fixed at
 * construction. The constructor only records that path and builds one helper object per getter,
 * handing each of them this instance. No database is opened until open() runs, so the handle
 * returned by getDatabase() is null until then. Callers are expected to call open() before any
 * data access and close() when finished.
 */
package net.zalsatia.smarttimetable2.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.zalsatia.smarttimetable2.model.AttributeStorage;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriodStorage;
import net.zalsatia.smarttimetable2.model.DayCategoryStorage;
import net.zalsatia.smarttimetable2.model.NodeLabelStorage;
import net.zalsatia.smarttimetable2.model.NodeStorage;
import net.zalsatia.smarttimetable2.model.NodeTimetableStorage;
import net.zalsatia.smarttimetable2.model.RouteDirectionStorage;
import net.zalsatia.smarttimetable2.model.RouteStorage;
import net.zalsatia.smarttimetable2.model.Storage;
import net.zalsatia.smarttimetable2.model.StorageException;

import org.xmlpull.v1.XmlPullParserException;

public class SQLiteStorage implements Storage {
    public static final String SERVICE_ZTM_GDA = "ZTM-GDA";

    /**
     * Stays null until open() succeeds and is not reset by close().
     */
    private SQLiteDatabase database;
    private String databasePath;

    private SQLiteNodeLabelStorage nodeLabelStorage;
    private SQLiteNodeStorage  nodeStorage;
    private SQLiteRouteStorage routeStorage;
    private SQLiteRouteDirectionStorage routeDirectionStorage;
    private SQLiteNodeTimetableStorage nodeTimetableStorage;
    private SQLiteDayCategoryStorage dayCategoryStorage;
    private SQLiteDayCategoryPeriodStorage dayCategoryPeriodStorage;
    private SQLiteAttributeStorage attributeStorage;
    private SQLiteNodeRouteDirectionView nodeRouteDirectionView;

    public SQLiteStorage(Context context, String dbPath) throws XmlPullParserException {
        this.databasePath = dbPath;

        // All nine helpers are created up front and share this one instance, so each getter
        // returns the same object on every call.
        nodeLabelStorage = new SQLiteNodeLabelStorage(this);
        nodeStorage = new SQLiteNodeStorage(this);
        routeStorage = new SQLiteRouteStorage(this);
        routeDirectionStorage = new SQLiteRouteDirectionStorage(this);
        nodeTimetableStorage = new SQLiteNodeTimetableStorage(this);
        dayCategoryStorage = new SQLiteDayCategoryStorage(this);
        dayCategoryPeriodStorage = new SQLiteDayCategoryPeriodStorage(this);
        attributeStorage = new SQLiteAttributeStorage(this);
        nodeRouteDirectionView = new SQLiteNodeRouteDirectionView(this);
    }

    @Override
    public void open() throws StorageException {
        try {
            // The flags include OPEN_READWRITE but not CREATE_IF_NECESSARY, so the file at
            // databasePath must already exist; if it does not, the SQLException is wrapped in a
            // StorageException.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException ex) {
            throw new StorageException(ex);
        }
    }

    @Override
    public void close() throws StorageException{
        // Calling close() before a successful open() does nothing.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public NodeLabelStorage getNodeLabels() {
        return nodeLabelStorage;
    }

    @Override
    public NodeStorage getNodes() {
        return nodeStorage;
    }

    @Override
    public RouteStorage getRoutes() {
        return routeStorage;
    }

    @Override
    public RouteDirectionStorage getRouteDirections() {
        return routeDirectionStorage;
    }

    @Override
    public NodeTimetableStorage getNodeTimetables() {
        return nodeTimetableStorage;
    }

    @Override
    public DayCategoryStorage getDayCategories() {
        return dayCategoryStorage;
    }

    @Override
    public DayCategoryPeriodStorage getDayCategoryPeriods() {
        return dayCategoryPeriodStorage;
    }

    @Override
    public AttributeStorage getAttributes() {
        return attributeStorage;
    }

    /**
     * Returns null if open() has not yet succeeded.
     */
    public SQLiteDatabase getDatabase() { return database; }

    @Override
    public SQLiteNodeRouteDirectionView getNodeRouteDirectionView() { return nodeRouteDirectionView; }
}
