/*
 * Robolectric tests of the timetable update. Opening the main screen starts
 * SmartTimetableUpdateService, which downloads a newer timetable from StandInServer into the "new"
 * directory, and the next opening of the main screen swaps it in. A timetable that is already up
 * to date is kept. A separate test drives the service binder's transaction codes and checks the
 * notifications they post on the download channel.
 */
package net.zalsatia.imbus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import net.zalsatia.imbus.application.main.MainActivity;
import net.zalsatia.imbus.application.notifications.ImbusNotificationChannel;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.smarttimetable2.io.Directory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmartTimetableUpdateServiceTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void mainScreenStartsTheUpdateAndTheNextStartSwapsInTheNewTimetable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImbusSettings settings = new ImbusSettings(app);
        // The installed timestamp is older than the one served, so the service has a newer
        // timetable to fetch.
        File old = StandInServer.installTimetable(app, "20200101000000");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the main screen must have started the update service. The test runs the started
        // intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartTimetableUpdateService.class.getName(), started.getComponent().getClassName());

        runUpdateService(started);
        File newTimetable = new File(settings.getTimetableNewDirectory(), StandInServer.servedTimestamp() + ".db");
        // The download goes into the "new" directory under the served timestamp's name and does
        // not replace the active timetable yet.
        assertTrue(newTimetable.exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is left once the update has finished.
        assertEquals(0, shadowOf(notifications).size());

        // The second start of the main screen performs the swap: the new file becomes the active
        // timetable, and both the old file and the "new" directory are removed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(newTimetable.getName(),
                new File(new SmartTimetableFileManager(settings.getTimetableDirectory()).getTimetableFile()).getName());
        assertFalse(old.exists());
        assertFalse(Directory.exists(settings.getTimetableNewDirectory()));
    }

    @Test
    public void upToDateTimetableIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed timestamp equals the served one, so the update must not download anything.
        File current = StandInServer.installTimetable(app, StandInServer.servedTimestamp());

        runUpdateService(new Intent(app, SmartTimetableUpdateService.class));

        assertTrue(current.exists());
        assertFalse(Directory.exists(new ImbusSettings(app).getTimetableNewDirectory()));
    }

    @Test
    public void binderShowsProgressOnTheDownloadChannelAndCancelsItAtTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download channel must already exist before the binder posts notifications to it.
        assertNotNull(notifications.getNotificationChannel(ImbusNotificationChannel.TIMETABLE_DOWNLOAD_CHANNEL_ID));
        SmartTimetableUpdateServiceBinder binder =
                new SmartTimetableUpdateServiceBinder(Robolectric.buildService(SmartTimetableUpdateService.class).create().get());

        // UPDATE_STARTED posts a notification on the download channel with the begin title.
        binder.transact(SmartTimetableUpdateServiceBinder.UPDATE_STARTED, Parcel.obtain(), Parcel.obtain(), 0);
        Notification started = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(ImbusNotificationChannel.TIMETABLE_DOWNLOAD_CHANNEL_ID, started.getChannelId());
        assertEquals(app.getString(R.string.notification_update_begin_title), shadowOf(started).getContentTitle());

        Parcel progress = Parcel.obtain();
        // The progress parcel carries the downloaded and total byte counts, in that order. With
        // 1024 bytes to a kB and two decimals, 2048 and 4096 are shown as "2.00kB/4.00kB".
        progress.writeInt(2048);
        progress.writeInt(4096);
        binder.transact(SmartTimetableUpdateServiceBinder.UPDATE_DOWNLOADING, progress, Parcel.obtain(), 0);
        Notification downloading = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.downloading_latest_timetable), shadowOf(downloading).getContentTitle());
        assertEquals("2.00kB/4.00kB", shadowOf(downloading).getContentText());

        binder.transact(SmartTimetableUpdateServiceBinder.UPDATE_END, Parcel.obtain(), Parcel.obtain(), 0);
        // UPDATE_END removes the notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Creates and starts the service with the given intent, then waits until the last auto-update
     * timestamp is above zero, which the test takes as the end of the update. It destroys the
     * service last.
     */
    private static void runUpdateService(Intent intent) throws InterruptedException {
        ImbusSharedPreferences preferences = new ImbusSharedPreferences(RuntimeEnvironment.getApplication());
        ServiceController<SmartTimetableUpdateService> service =
                Robolectric.buildService(SmartTimetableUpdateService.class, intent).create().startCommand(0, 1);
        Await.until("the update finishes", () -> preferences.getLastAutoUpdateTimestamp() > 0);
        service.destroy();
    }
}
