/*
 * Backs a list of timetable rows, choosing one of four layouts for each row from its
 * TimetableRowType. Rows live in a mutable list that background runnables fill through getItems()
 * and then refresh with notifyDataSetChanged(). A SIP row reads the SipTimetableResult stored on
 * the row and shows a web view, an error panel or a progress bar. Only plain time rows can be
 * selected.
 */
package net.zalsatia.imbus.application.nodetimetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.zalsatia.imbus.application.R;

public class TimetableRowAdapter extends BaseAdapter {
	
	private Context context;
	private List<TimetableRow> rows;
	private LayoutInflater layoutInflater;
	/**
	 * When true, the SIP progress bar stays hidden even before any result has arrived.
	 */
	private boolean hideProgressIndicator;
	
	public TimetableRowAdapter(Context context, List<TimetableRow> rows, boolean hideProgressIndicator) {
		this.context = context;
		this.rows = rows;
		this.hideProgressIndicator = hideProgressIndicator;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns the backing list itself, so callers that append to it must call
	 * notifyDataSetChanged() for the list view to pick up the new count.
	 */
	public List<TimetableRow> getItems() {
		return rows;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are inserted before an item.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		TimetableRow row = rows.get(position);
		// The list view only passes back a recycled view made for the same view type, which is why
		// each branch can reuse the view without checking its layout.
		int viewType = getItemViewType(position);
		View convertView = view;
		
		if (TimetableRowType.SEPARATOR.value() == viewType) {
			if (view == null) {
				convertView = layoutInflater.inflate(R.layout.timetable_separator_row, null);
			}
			else {
				convertView = view;
			}
			
			if (row != null) {
				View textView = convertView.findViewById(R.id.TextViewTimetableSeparator);
				((TextView)textView).setText(row.getText());
			}
		}
		else if (TimetableRowType.ROW.value() == viewType) {
			if (view == null) {
				convertView = layoutInflater.inflate(R.layout.timetable_time_row, null);
			}
			else {
				convertView = view;
			}
			
			if (row != null) {
				((TextView)convertView.findViewById(R.id.TextViewTimetableTimeRowHour)).setText(row.getHeader());
				((TextView)convertView.findViewById(R.id.TextViewTimetableTimeRowMinutes)).setText(row.getText());
			}
		}
		else if (TimetableRowType.SIP.value() == viewType) {
			if (view == null) {
				convertView = layoutInflater.inflate(R.layout.timetable_sip_row, null);
			}
			else {
				convertView = view;
			}
			
			if (row != null) {
				// For SIP rows the row object is the SipTimetableResult set by
				// UpdateTimetableRowSipRunnable; it is null until the first fetch finishes.
				SipTimetableResult sip = (SipTimetableResult)row.getObject();
				
				((WebView)convertView.findViewById(R.id.webViewTimetableSip)).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// The web view shows only when there is HTML and no exception, so a success result
				// such as (html, null) loads the page.
				convertView.findViewById(R.id.webViewTimetableSip).setVisibility(sip != null && sip.getException() == null && sip.getHtml() != null ? View.VISIBLE : View.GONE);
				if (sip != null && sip.getException() == null && sip.getHtml() != null) {
					((WebView)convertView.findViewById(R.id.webViewTimetableSip)).loadDataWithBaseURL(null, sip.getHtml(), "text/html", null, null);
				}
				
				// The error panel shows only for (null, exception); the progress bar shows while
				// no result exists, so with sip null and hideProgressIndicator false only the
				// progress bar is visible.
				convertView.findViewById(R.id.linearLayoutSipError).setVisibility((sip != null && sip.getException() != null && sip.getHtml() == null)? View.VISIBLE : View.GONE);
				
				((ProgressBar)convertView.findViewById(R.id.progressBarSip)).setVisibility(hideProgressIndicator || (sip != null && (sip.getHtml() != null || sip.getException() != null)) ? View.GONE : View.VISIBLE);
			}
		}
		else if (TimetableRowType.AD.value() == viewType) {
			if (row != null) {
				// An ad row's object is already a View, so it is returned as-is instead of
				// inflating a layout.
				convertView = (View)row.getObject();
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Four constants with values 0 to 3, which matches the range 0 to count-1 that
		// getItemViewType must return.
		return TimetableRowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		TimetableRow row = rows.get(position);
		return row.getType().value();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled() for each position.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		TimetableRow row = rows.get(position);
		// Separator, SIP and ad rows cannot be clicked or selected.
		return TimetableRowType.ROW == row.getType();
    }
	
	public Context getContext() {
		return context;
	}
}
