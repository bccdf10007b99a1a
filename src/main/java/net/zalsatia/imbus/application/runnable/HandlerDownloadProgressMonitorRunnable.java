/*
 * Polls the shared download progress every 200 ms and posts its position and file size to a
 * handler as a progress message, until abort() is set or an exception ends the loop. The
 * downloader calls update() once more after the download, so the handler gets the final values
 * even if this loop stops before reading them.
 */
package net.zalsatia.imbus.application.runnable;

import android.os.Handler;
import android.os.Message;

import net.zalsatia.imbus.application.DownloadTimetableMessage;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.smarttimetable2.net.SmartTimetableDownloadProgress;

public class HandlerDownloadProgressMonitorRunnable implements Runnable {
    private final SmartTimetableDownloadProgress progress;

    private Handler handler;

    private volatile boolean abort;

    public HandlerDownloadProgressMonitorRunnable(Handler handler, SmartTimetableDownloadProgress progress) {
        this.handler = handler;
        this.progress = progress;
        this.abort = false;
    }

    @Override
    public void run() {
        while (!abort) {
            try {
                update();
                // An interrupt during the sleep lands in the catch below and ends polling.
                Thread.sleep(200);
            } catch (Exception e) {
                ImbusLog.e(this, e.getLocalizedMessage(), e);
                break;
            }
        }
    }

    public void update() {
        int position, fileSize;
        // Both values are read under the lock so they come from one moment, provided the progress
        // writer locks the same instance.
        synchronized (progress) {
            position = progress.getPosition();
            fileSize = progress.getFileSize();
            ImbusLog.d(this, String.format("Position=%d; FileSize=%d", position, fileSize));
        }

        Message message = DownloadTimetableMessage.createUpdateDownloadProgressMessage(position, fileSize);
        handler.sendMessage(message);
    }

    public void abort() {
        this.abort = true;
    }
}
