/*
 * Appends a batch of rows to an adapter's backing list and redraws the list.
 * FillNodeTimetableRunnable posts it through a UI handler.
 */
package net.zalsatia.imbus.application.nodetimetable.runnable;

import java.util.Collection;

import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.nodetimetable.TimetableRowAdapter;

public class AddTimetableRowsRunnable implements Runnable {
	
	private TimetableRowAdapter adapter;
	private Collection<TimetableRow> rows;
	
	public AddTimetableRowsRunnable(TimetableRowAdapter adapter, Collection<TimetableRow> rows) {
		if (adapter == null)
			throw new NullPointerException("Argument 'adapter' must not be null.");
		if (rows == null)
			throw new NullPointerException("Argument 'rows' must not be null.");
		
		this.adapter = adapter;
		this.rows = rows;
	}

	@Override
	public void run() {
		// The list is changed in place and then notified, so the view sees the new rows and count
		// together.
		adapter.getItems().addAll(rows);
		adapter.notifyDataSetChanged();
	}

}
