/*
 * Robolectric tests of InformationActivity. They cover the display and deletion of an installed
 * timetable, a download from StandInServer, how the screen shows an update that is running and
 * then ended, and the privacy-policy link. A single StandInServer rule serves every test in the
 * class.
 */
package net.zalsatia.imbus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /**
     * A class rule, so the server is set up once for all tests in the class rather than for each
     * test.
     */
    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void showsTheTimetableAndDeletesItAfterConfirmation() throws Exception {
        // Installs a timetable whose file name is this timestamp. The screen derives both the
        // shown date and the file text "Plik: <timestamp>.db" from that name.
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20240305123000");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        ImbusSettings settings = new ImbusSettings(activity);

        assertTrue(text(activity, R.id.textViewApplicationVersion).startsWith("Wersja 2.0"));
        assertEquals("Rozkład jazdy z dnia 2024-03-05", text(activity, R.id.textViewInformationTimetable));
        assertEquals("Plik: 20240305123000.db", text(activity, R.id.textViewInformationTimetableDatabaseFile));

        // Deleting needs two steps: the button opens a confirmation dialog, and only that dialog's
        // positive button deletes.
        activity.findViewById(R.id.btnDeleteTimetable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that is queued on the main looper, so the deletion and the view updates
        // finish before the assertions.
        ShadowLooper.idleMainLooper();

        assertFalse(Directory.exists(settings.getTimetableDirectory()));
        // Deleting removes the application data directory too, not only the timetable directory.
        assertFalse(Directory.exists(settings.getApplicationDataDirectory()));
        assertEquals(activity.getString(R.string.activity_information_no_timetable), text(activity, R.id.textViewInformationTimetable));
        // With nothing left to delete, the delete button is disabled.
        assertFalse(activity.findViewById(R.id.btnDeleteTimetable).isEnabled());
    }

    @Test
    public void downloadButtonFetchesTheTimetable() throws Exception {
        // No timetable is installed in this test, so the screen starts in the no-timetable state.
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals(activity.getString(R.string.activity_information_no_timetable), text(activity, R.id.textViewInformationTimetable));

        activity.findViewById(R.id.btnDownloadLatestTimetable).performClick();
        // The file name to expect comes from whatever timestamp StandInServer serves.
        String timestamp = StandInServer.servedTimestamp();
        // The download finishes on another thread, so the test polls until the file text matches.
        Await.until("the timetable is shown", () -> text(activity, R.id.textViewInformationTimetableDatabaseFile)
                .equals("Plik: " + timestamp + ".db"));
        assertTrue(((Button) activity.findViewById(R.id.btnDeleteTimetable)).isEnabled());
    }

    @Test
    public void updateInProgressIsNoLongerShownWhenTheScreenReturnsAfterTheUpdateEnded() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to SmartTimetableUpdateService now returns that service's own binder, so the
        // activity sees an update in progress and disables the download button.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartTimetableUpdateService.class),
                Robolectric.buildService(SmartTimetableUpdateService.class).create().get().onBind(null));
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
        InformationActivity activity = controller.get();
        assertEquals(activity.getString(R.string.auto_update_in_progress), text(activity, R.id.textViewInformationTimetable));
        assertFalse(activity.findViewById(R.id.btnDownloadLatestTimetable).isEnabled());

        // Removes the binding while the activity is paused. On resume the activity checks the
        // update state again, so the in-progress text must give way to the no-timetable text.
        controller.pause();
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        controller.resume();

        assertEquals(activity.getString(R.string.activity_information_no_timetable), text(activity, R.id.textViewInformationTimetable));
        assertTrue(activity.findViewById(R.id.btnDownloadLatestTimetable).isEnabled());
    }

    @Test
    public void privacyPolicyOpensTheBrowser() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        activity.findViewById(R.id.btnPrivacyPolicy).performClick();

        // The click must start a view intent for the privacy-policy URL resource, which a browser
        // would handle.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.imbus_privacy_policy_url), intent.getDataString());
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(InformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
