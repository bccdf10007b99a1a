/*
 * Turns the update stages sent by the service into one status-bar notification. The service calls
 * transact with a stage code, Binder hands it to onTransact, and onTransact posts or cancels the
 * notification under a single fixed id, so each stage replaces the one before and UPDATE_END
 * removes it. A single NotificationCompat.Builder is reused for every stage. Each notification
 * method resets icon, title, text and progress, so nothing carries over from the previous stage.
 */
package net.zalsatia.imbus.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import net.zalsatia.imbus.application.notifications.ImbusNotificationChannel;
import net.zalsatia.smarttimetable2.util.HumanReadableSizeFormat;

/**
 * This actually performs UI actions... It is created by {@link SmartTimetableUpdateService}.
 * To get it to work correctly, call transact(), which will then call {@link #onTransact(int, Parcel, Parcel, int)}.
 *
 * Note, this should NOT be instantiated ouside th service.
 */
public class SmartTimetableUpdateServiceBinder extends Binder {
    /**
     * These are the transaction codes onTransact understands; any other code makes it return
     * false.
     */
    public static final int UPDATE_STARTED = 1;
    public static final int UPDATE_DOWNLOADING = 2;
    public static final int UPDATE_EXTRACTING = 3;
    public static final int UPDATE_END = 4;

    private static final int UPDATE_NOTIFICATION_ID = 1;

    private SmartTimetableUpdateService service;
    /**
     * Shared across all stages; the constructor creates it with the timetable download channel id.
     */
    private NotificationCompat.Builder notificationBuilder;
    private HumanReadableSizeFormat sizeFormat = new HumanReadableSizeFormat();

    public SmartTimetableUpdateServiceBinder(SmartTimetableUpdateService service) {
        this.service = service;

        this.notificationBuilder = new NotificationCompat.Builder(
                service,
                ImbusNotificationChannel.TIMETABLE_DOWNLOAD_CHANNEL_ID
        );
    }

    /**
     * Shows, updates or cancels the update notification according to the transaction code.
     * For {@link #UPDATE_DOWNLOADING} the data holds the downloaded and total sizes as ints.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        NotificationManager notificationManager =
                (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (code == UPDATE_STARTED) {
            notificationManager.notify(
                    UPDATE_NOTIFICATION_ID,
                    getUpdateStartedNotification()
            );
            return true;
        } else if (code == UPDATE_DOWNLOADING) {
            // Java evaluates arguments left to right, so the first int read is the downloaded size
            // and the second is the total; the sender must write them in that order.
            notificationManager.notify(
                    UPDATE_NOTIFICATION_ID,
                    getUpdateDownloadingNotification(data.readInt(), data.readInt())
            );
            return true;
        } else if (code == UPDATE_EXTRACTING) {
            notificationManager.notify(
                    UPDATE_NOTIFICATION_ID,
                    getUpdateExtractingNotification()
            );
            return true;
        } else if (code == UPDATE_END) {
            // Cancelling by the same id removes whichever stage notification is showing.
            notificationManager.cancel(UPDATE_NOTIFICATION_ID);
            return true;
        } else {
            return false;
        }
    }

    private Notification getUpdateStartedNotification() {
        notificationBuilder.setSmallIcon(R.drawable.ic_download_notification);
        notificationBuilder.setContentTitle(getContext().getString(R.string.notification_update_begin_title));
        notificationBuilder.setContentText(getContext().getString(R.string.notification_update_begin_text));
        // The bar is indeterminate because no size is known when the update starts.
        notificationBuilder.setProgress(100, 0, true);

        Notification notification = notificationBuilder.build();
        notification.contentIntent = PendingIntent.getActivity(
                service,
                0,
                new Intent(service, service.getClass()),
                0
        );
        return notification;
    }

    private Notification getUpdateDownloadingNotification(int soFar, int total) {
        String soFarVal = sizeFormat.format(soFar);
        String totalVal = sizeFormat.format(total);

        String contentTitle = null;
        String contentText = null;

        notificationBuilder.setSmallIcon(R.drawable.ic_download_notification);

        // Both sizes at zero means nothing has been reported yet, so an indeterminate checking
        // state is shown; otherwise, for 512 of 2048 for example, the bar is a quarter full and
        // the text shows both formatted sizes separated by a slash.
        if (total != 0 || soFar != 0) {
            contentTitle = service.getString(R.string.downloading_latest_timetable);
            contentText = String.format("%s/%s", soFarVal, totalVal);

            notificationBuilder.setProgress(total, soFar, false);
        } else {
            contentTitle = service.getString(R.string.checking_latest_timetable_out);
            contentText = "";

            notificationBuilder.setProgress(0, 0, true);
        }

        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);

        Notification notification = notificationBuilder.build();
        notification.contentIntent = PendingIntent.getActivity(
                service,
                0,
                new Intent(service, service.getClass()),
                0
        );
        return notification;
    }

    private Notification getUpdateExtractingNotification() {
        notificationBuilder.setSmallIcon(R.drawable.ic_download_notification);
        notificationBuilder.setContentTitle(service.getString(R.string.saving_latest_timetable));
        // The text is cleared so the size text from the downloading stage does not remain.
        notificationBuilder.setContentText("");
        // Progress of 100 out of 100 shows a full, determinate bar while saving.
        notificationBuilder.setProgress(100, 100, false);

        Notification notification = notificationBuilder.build();
        notification.contentIntent = PendingIntent.getActivity(
                service,
                0,
                new Intent(service, service.getClass()),
                0
        );
        return notification;
    }

    private Context getContext() {
        return service;
    }
}
