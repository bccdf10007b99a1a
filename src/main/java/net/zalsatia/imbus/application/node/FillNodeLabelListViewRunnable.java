/*
 * Loads all node labels from an SQLite database on a worker thread, turns them into view rows, and
 * posts a runnable that installs the resulting items through the given adapters setup on the UI
 * thread. A progress indicator, when one is given, is shown before the database work and hidden in
 * finally; a null progress skips both posts. Errors are logged and shown in an alert on the UI
 * thread, and the storage is closed whenever it was created.
 */
package net.zalsatia.imbus.application.node;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.runnable.SetIndeterminateProgressVisibilityRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.smarttimetable2.model.NodeLabel;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

public class FillNodeLabelListViewRunnable implements Runnable {

    private Activity activity;
    private NodeLabelAdapter nodeAdapter;
    private Handler uiHandler;
    private String databasePath;
    private NodeLabelAdaptersSetup adaptersSetup;
    private IndeterminateProgress progress;

    public FillNodeLabelListViewRunnable(
            Activity activity,
            NodeLabelAdapter nodeAdapter,
            Handler uiHandler,
            String databasePath,
            NodeLabelAdaptersSetup adaptersSetup,
            IndeterminateProgress progress) {
        this.activity = activity;
        this.nodeAdapter = nodeAdapter;
        this.uiHandler = uiHandler;
        this.databasePath = databasePath;
        this.adaptersSetup = adaptersSetup;
        this.progress = progress;
    }

    @Override
    public void run() {

        SQLiteStorage storage = null;

        try {
            // Null progress is allowed; every progress update is guarded the same way.
            if (progress != null) {
                uiHandler.post(
                        new SetIndeterminateProgressVisibilityRunnable(progress, true, true));
            }

            storage = new SQLiteStorage(activity, databasePath);
            storage.open();

            List<NodeLabel> nodeLabels = storage.getNodeLabels().getAll();

            // Rows are built here on the worker thread, so the UI thread only receives the
            // finished items.
            NodeLabelAdapterItems adapterItems = new NodeLabelAdapterItems(new NodeLabelViewRowBuilder().build(nodeLabels));

            uiHandler.post(new SetupNodeLabelAdaptersRunnable(adaptersSetup, adapterItems));

        } catch (Exception e) {
            ImbusLog.e(this, e.getMessage(), e);

            String format = activity.getString(R.string.could_not_show_the_list);
            String error = String.format(format, e.getLocalizedMessage());

            // Run on UI thread
            uiHandler.post(new ShowAlertDialogRunnable(activity, activity.getString(R.string.error_title), error));

        } finally {

            // Hidden in finally so the indicator is removed after both success and failure.
            if (progress != null) {
                uiHandler.post(
                        new SetIndeterminateProgressVisibilityRunnable(progress, false, false));
            }

            // Null only when the constructor threw; a failed close is logged but not reported to
            // the user.
            if (storage != null) {
                try {
                    storage.close();
                } catch (StorageException e) {
                    ImbusLog.e(this, e.getMessage(), e);
                }
            }
        }
    }
}
