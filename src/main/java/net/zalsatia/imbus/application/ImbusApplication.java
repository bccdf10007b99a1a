/*
 * Application object that builds the shared settings, shared preferences and analytics once at
 * process start and hands them out through getters, so activities read the same instances. On
 * Android 8.0 (API 26) and later it also registers the low-importance notification channel for
 * timetable downloads; earlier versions have no channels.
 */
package net.zalsatia.imbus.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;

import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.notifications.ImbusNotificationChannel;

public class ImbusApplication extends Application {

    private ImbusSettings settings;
    private ImbusSharedPreferences sharedPreferences;
    private ImbusAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        ImbusLog.d(this, "onCreate()");

        // These fields stay null until onCreate runs; the platform calls it before any activity is
        // created.
        settings = new ImbusSettings(this);
        sharedPreferences = new ImbusSharedPreferences(this);
        analytics = ImbusAnalytics.getInstance(this);

        // NotificationChannel exists only from API 26, so this check keeps older devices from
        // touching the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    ImbusNotificationChannel.TIMETABLE_DOWNLOAD_CHANNEL_ID,
                    getString(R.string.notification_channel_timetable_download),
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public GoogleApiAvailability getGoogleApiAvailability() {
        return GoogleApiAvailability.getInstance();
    }

    public ImbusSettings getSettings() {
        return settings;
    }

    public ImbusSharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public ImbusAnalytics getAnalytics() {
        return analytics;
    }
}
