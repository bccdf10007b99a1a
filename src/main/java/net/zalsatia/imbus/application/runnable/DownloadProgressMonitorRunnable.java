/*
 * Polls a shared download progress object every half second and sends its position and file size
 * to a binder as a parcel transaction, until abort() is called or an exception escapes update().
 * Both values are read while the progress instance is locked, which keeps them a matching pair
 * only if whatever updates progress locks the same instance.
 */
package net.zalsatia.imbus.application.runnable;

import android.os.Parcel;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.SmartTimetableUpdateServiceBinder;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadProgress;

public class DownloadProgressMonitorRunnable implements Runnable {
    private final SmartTimetableDownloadProgress progress;
    private SmartTimetableUpdateServiceBinder binder;
    /**
     * Volatile so that abort(), called from another thread, is seen by the loop without further
     * locking.
     */
    private volatile boolean abort;

    public DownloadProgressMonitorRunnable(SmartTimetableUpdateServiceBinder binder, SmartTimetableDownloadProgress progress) {
        this.binder = binder;
        this.progress = progress;
        this.abort = false;
    }

    @Override
    public void run() {
        while (!abort) {
            try {
                // update() catches transact failures itself and returns false, which is ignored
                // here, so a failing binder does not end the loop; an interrupt during the sleep
                // does.
                update();
                Thread.sleep(500);
            } catch (Exception e) {
                ImbusLog.e(this, e.getLocalizedMessage(), e);
                break;
            }
        }
    }

    public boolean update() {
        Parcel data = Parcel.obtain();
        synchronized (progress) {
            // Position is written before file size, so the receiving side must read the two ints
            // in that order.
            data.writeInt(progress.getPosition());
            data.writeInt(progress.getFileSize());
        }
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(SmartTimetableUpdateServiceBinder.UPDATE_DOWNLOADING, data, reply, 0);
            return true;
        } catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
            return false;
        } finally {
            // Both parcels are recycled whether transact succeeds or throws.
            data.recycle();
            reply.recycle();
        }
    }

    public void abort() {
        this.abort = true;
    }
}
