/*
 * Wraps a notifyDataSetChanged call on a BaseAdapter as a Runnable, first logging the adapter's
 * current item count.
 */
package net.zalsatia.imbus.application.runnable;

import android.widget.BaseAdapter;

import java.util.Locale;

import net.zalsatia.imbus.application.ImbusLog;

public class NotifyDataSetChangedRunnable implements Runnable {
    private BaseAdapter adapter;

    public NotifyDataSetChangedRunnable(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The default locale decides how the count's digits are rendered in the log line.
        ImbusLog.d(this, String.format(Locale.getDefault(), "NotifyDataSetChangedRunnable.run(); adapter.count: %d", adapter.getCount()));
        adapter.notifyDataSetChanged();
    }
}
