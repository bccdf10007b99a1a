/*
 * Loads one node timetable from the SQLite database at the given path and turns its departures
 * into timetable rows. All view changes are posted through uiHandler: rows to the adapter and
 * descriptions to the table layout. If any step throws, the error is logged and an alert dialog is
 * posted. The storage is closed in every case.
 */
package net.zalsatia.imbus.application.nodetimetable.runnable;

import android.app.Activity;
import android.os.Handler;
import android.widget.TableLayout;

import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.nodetimetable.SetNodeTimetableDescriptionsRunnable;
import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.nodetimetable.TimetableRowAdapter;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.imbus.application.util.TimetableRowUtils;
import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

public class FillNodeTimetableRunnable implements Runnable {
	
	private Activity activity;
	private TableLayout descriptionsTableLayout;
	private TimetableRowAdapter adapter;
	private Handler uiHandler;
	private String databasePath;
	private String nodeTimetableId;
	
	public FillNodeTimetableRunnable(Activity activity, TableLayout descriptionsTableLayout, TimetableRowAdapter adapter, Handler uiHandler, String databasePath, String nodeTimetableId) {
		this.activity = activity;
		this.descriptionsTableLayout = descriptionsTableLayout;
		this.adapter = adapter;
		this.uiHandler = uiHandler;
		this.databasePath = databasePath;
		this.nodeTimetableId = nodeTimetableId;
	}

	@Override
	public void run() {
		SQLiteStorage storage = null;
		
		try {
			storage = new SQLiteStorage(activity, databasePath);
			storage.open();
			// If no timetable has this id, nothing is posted and the list stays as it was.
			NodeTimetable nodeTimetable = storage.getNodeTimetables().findById(nodeTimetableId);
			
			if (nodeTimetable != null) {
				List<TimetableRow> rows = TimetableRowUtils.create(nodeTimetable.getDepartures());
				// The rows reach the adapter only when the handler runs this runnable, not here.
				uiHandler.post(new AddTimetableRowsRunnable(adapter, rows));
				
				NodeTimetableDescription[] descriptions = nodeTimetable.getDescriptions();
				// Descriptions are posted after the rows, so the handler applies them in that
				// order.
				uiHandler.post(new SetNodeTimetableDescriptionsRunnable(activity, descriptionsTableLayout, descriptions));
			}
		}
		catch (Exception ex) {
			ImbusLog.e(this, ex.getMessage(), ex);
			// The string resource is a format pattern that takes the exception's localized
			// message.
			String message = String.format(activity.getString(R.string.could_not_show_the_list), ex.getLocalizedMessage());
			uiHandler.post(new ShowAlertDialogRunnable(activity, activity.getString(R.string.error_title), message));
		}
		finally {
			// Storage stays null if the constructor threw; a failure on close is only logged, so
			// it cannot escape from the finally block.
			if (storage != null) {
				try {
					storage.close();
				} catch (StorageException ex) {
					ImbusLog.e(this, ex.getMessage(), ex);
				}
			}
		}
	}
}
