/*
 * Holds the identifier of the notification channel used for timetable downloads.
 */
package net.zalsatia.imbus.application.notifications;

public class ImbusNotificationChannel {
    public static final String TIMETABLE_DOWNLOAD_CHANNEL_ID = "timetable_download_notifications";
}
