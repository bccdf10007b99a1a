/*
 * Carries a SIP result from a worker to the UI. The producer calls setObject() and then posts this
 * runnable; run() copies the object onto the row and notifies the list's adapter so the SIP row is
 * redrawn. After cancel(), later runs do nothing.
 */
package net.zalsatia.imbus.application.nodetimetable.runnable;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.nodetimetable.TimetableRow;

public class UpdateTimetableRowSipRunnable implements Runnable {
    /**
     * Once set, it is never reset, so every later run returns before touching the row.
     */
    private boolean cancel = false;
    private TimetableRow row;
    private AbsListView listView;
    private Object object;

    public UpdateTimetableRowSipRunnable(TimetableRow row, AbsListView listView) {
        if (row == null)
            throw new NullPointerException("Argument 'row' must not be null.");
        if (listView == null)
            throw new NullPointerException("Argument 'listView' must not be null.");

        this.row = row;
        this.listView = listView;
    }

    @Override
    public void run() {
        ImbusLog.d(this, "UpdateTimetableRowTextRunnable.run()");

        if (cancel) {
            ImbusLog.d(this, "UpdateTimetableRowTextRunnable cancelled.");
            return;
        }

        // TimetableRowAdapter casts this object to SipTimetableResult, so only such a result or
        // null should be set.
        row.setObject(object);

        if (listView != null) {
            // The list's adapter is cast to BaseAdapter; notifying it redraws the visible rows,
            // including the SIP row.
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void cancel() {
        this.cancel = true;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Returns the pending object, which may be newer than the one on the row if setObject() ran
     * after the last run().
     */
    public Object getSip() {
        return object;
    }
}
