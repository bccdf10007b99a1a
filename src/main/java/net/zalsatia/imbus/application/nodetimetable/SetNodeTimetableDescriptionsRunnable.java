/*
 * Rebuilds a TableLayout from an array of timetable descriptions, one inflated row per description
 * holding its code and text. It changes views, so it has to run on the UI thread, for example
 * through runOnUiThread.
 */
package net.zalsatia.imbus.application.nodetimetable;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import net.zalsatia.imbus.application.R;
import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;

/**
 * Fills the descriptions table with a row (code, text) per node timetable description.
 */
public class SetNodeTimetableDescriptionsRunnable implements Runnable {
	
	private Activity activity;
	private TableLayout tableLayout;
	private NodeTimetableDescription[] descriptions;
	
	public SetNodeTimetableDescriptionsRunnable(Activity activity, TableLayout tableLayout, NodeTimetableDescription[] descriptions) {
		this.activity = activity;
		this.tableLayout = tableLayout;
		this.descriptions = descriptions;
	}

	@Override
	public void run() {
		// Clearing first lets the runnable run again without duplicating rows; a null array leaves
		// the table empty.
		tableLayout.removeAllViews();
		if (descriptions == null)
			return;
		
		for (NodeTimetableDescription description : descriptions) {
			// Inflated against the table without attaching, so the row gets the table's layout
			// parameters and is added exactly once below.
			View row = activity.getLayoutInflater().inflate(R.layout.nodetimetable_description_row, tableLayout, false);
			((TextView)row.findViewById(R.id.textViewDescriptionCode)).setText(description.getCode());
			((TextView)row.findViewById(R.id.textViewDescriptionText)).setText(description.getText());
			tableLayout.addView(row);
		}
	}
}
