/*
 * Loads every node timetable of one route direction from an SQLite database on a worker thread and
 * shows them in a list adapter. The database work runs inside run, and each visible change is
 * posted to the UI handler: progress on, the adapter's contents replaced, a change notification,
 * and progress off in finally. Handler posts run in the order they are made, so the items are
 * swapped before the list is told to refresh. Any failure is logged and reported in an alert built
 * from a localized format string.
 */
package net.zalsatia.imbus.application.direction;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.runnable.NotifyDataSetChangedRunnable;
import net.zalsatia.imbus.application.runnable.SetProgressBarIndeterminateVisibilityRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.Storage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

public class FillRouteDirectionRunnable implements Runnable {


    private Activity activity;
    private final NodeTimetableItemAdapter adapter;
    private Handler uiHandler;
    private String databasePath;
    private String routeDirectionId;

    public FillRouteDirectionRunnable(
            Activity activity,
            NodeTimetableItemAdapter adapter,
            Handler uiHandler,
            String databasePath,
            String routeDirectionId) {

        this.activity = activity;
        this.adapter = adapter;
        this.uiHandler = uiHandler;
        this.databasePath = databasePath;
        this.routeDirectionId = routeDirectionId;
    }

    @Override
    public void run() {

        // Declared outside try so finally can close it; it stays null if the constructor throws,
        // which skips the close.
        SQLiteStorage storage = null;

        try {

            uiHandler.post(
                    new SetProgressBarIndeterminateVisibilityRunnable(activity, true));

            storage = new SQLiteStorage(activity, databasePath);
            storage.open();

            List<NodeTimetableItem> items = createDirectionItems(storage, routeDirectionId);

            // Run on UI thread
            uiHandler.post(() -> {
                // Clear and addAll run under the adapter's lock, so code that also synchronizes on
                // the adapter never sees the list half-filled.
                synchronized (adapter) {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(items);
                }
            });
            uiHandler.post(new NotifyDataSetChangedRunnable(adapter));

        } catch (Exception e) {
            ImbusLog.e(this, e.getMessage(), e);

            String format = activity.getString(R.string.could_not_show_the_list);
            String error = String.format(format, e.getLocalizedMessage());

            // Run on UI thread
            uiHandler.post(new ShowAlertDialogRunnable(activity, activity.getString(R.string.error_title), error));

        } finally {

            // A failed close is only logged and does not replace the result or error already
            // posted.
            if (storage != null) {
                try {
                    storage.close();
                } catch (StorageException e) {
                    ImbusLog.e(this, e.getMessage(), e);
                }
            }

            // Posted last, after either the items or the error dialog, so the indicator is hidden
            // on both paths.
            uiHandler.post(
                    new SetProgressBarIndeterminateVisibilityRunnable(activity, false));
        }

    }

    /**
     * Wraps each timetable found for the direction in a NodeTimetableItem, keeping the storage's
     * order; a direction with no timetables yields an empty list, which empties the adapter.
     */
    private static List<NodeTimetableItem> createDirectionItems(Storage storage, String routeDirectionId)
            throws StorageException {

        List<NodeTimetable> nodeTimetableList
                = storage.getNodeTimetables().findByDirectionId(routeDirectionId);

        List<NodeTimetableItem> nodeTimetableItemList =
                new ArrayList<NodeTimetableItem>(nodeTimetableList.size());

        for (NodeTimetable nodeTimetable : nodeTimetableList) {

            NodeTimetableItem item = new NodeTimetableItem(nodeTimetable);

            nodeTimetableItemList.add(item);
        }

        return nodeTimetableItemList;
    }
}
