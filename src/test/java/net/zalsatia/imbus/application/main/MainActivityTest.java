/*
 * Robolectric tests for the main screen. With no timetable, all five category rows are disabled
 * and a dialog offers the first download. Declining shows the no-timetable warning, accepting
 * downloads from StandInServer behind a progress dialog, and a stopped server produces an error
 * dialog. Other tests check that download messages arriving after the activity is destroyed show
 * no dialog, and that an older installed timetable starts the update service on setup and again
 * after pause and resume. The last test checks that categories and menu items open their screens.
 */
package net.zalsatia.imbus.application.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.InformationActivity;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.SmartTimetableUpdateService;
import net.zalsatia.imbus.application.favourite.FavouritesActivity;
import net.zalsatia.imbus.application.node.NodeListActivity;
import net.zalsatia.imbus.application.route.RouteListActivity;
import net.zalsatia.imbus.application.settings.SettingsActivity;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void withoutTimetableListsDisabledCategoriesAndOffersDownload() {
        // No timetable is installed in this test, so the screen starts in its no-timetable state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView categories = activity.findViewById(R.id.ListViewCategories);
        // The five categories are listed but disabled until a timetable exists.
        assertEquals(5, categories.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertFalse(categories.getAdapter().isEnabled(i));
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.confirm_first_timetable_download_message), messageOf(dialog));
        View warning = activity.findViewById(R.id.linearLayoutNoTimetableWarning);
        // The warning stays hidden while the confirmation dialog is open and appears only after
        // the download is declined.
        assertEquals(View.GONE, warning.getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the negative-button handling finish, both dismissing the dialog and showing
        // the warning.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, warning.getVisibility());
    }

    @Test
    public void firstRunDownloadFetchesTheTimetableAndEnablesTheCategories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built on the settings' timetable directory so that, after the download, the test can
        // read which file was written.
        SmartTimetableFileManager files = new SmartTimetableFileManager(new ImbusSettings(activity).getTimetableDirectory());
        ListView categories = activity.findViewById(R.id.ListViewCategories);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog appears asynchronously, so the test first waits for it, then waits
        // for that same dialog to close.
        Await.until("the progress dialog shows", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        Await.until("the download finishes", () -> !progress.isShowing());

        // The downloaded file is named from the server's timestamp plus ".db".
        assertEquals(StandInServer.servedTimestamp() + ".db", new File(files.getTimetableFile()).getName());
        // Row 0 becomes enabled once a timetable exists, and the warning is hidden again.
        assertTrue(categories.getAdapter().isEnabled(0));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutNoTimetableWarning).getVisibility());
    }

    @Test
    public void downloadErrorIsShownAndLeavesNoTimetable() throws Exception {
        // The server is stopped before the activity is built so the download's connection fails.
        // The finally block restarts it because the other tests in the class share the same rule.
        StandInServer.stop();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // The first-run prompt is declined first, so the download here is started by the
            // warning's button.
            activity.findViewById(R.id.btnDownloadTimetable).performClick();
            // Several dialogs can exist by now, so the wait holds until the latest one is a
            // showing AlertDialog whose title is the error title; titleOf returns null when there
            // is no title view, and the equals check is then false.
            Await.until("the error dialog shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && activity.getString(R.string.error_title).equals(titleOf((AlertDialog) ShadowDialog.getLatestDialog())));

            // The message carries the connection failure text, checked only for the word
            // "refused".
            assertTrue(messageOf((AlertDialog) ShadowDialog.getLatestDialog()).contains("refused"));
            // A failed download writes no file, so getTimetableFile returns null and the warning
            // stays visible.
            assertNull(new SmartTimetableFileManager(new ImbusSettings(activity).getTimetableDirectory()).getTimetableFile());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutNoTimetableWarning).getVisibility());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void downloadMessagesArrivingAfterTheScreenIsDestroyedShowNoDialog() {
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        controller.get().findViewById(R.id.btnDownloadTimetable).performClick();
        // The activity is destroyed while the download it started may still be sending messages;
        // idling afterwards delivers any messages still queued.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        // No new dialog was shown, so the latest dialog is still the first-run confirmation.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dueAutoUpdateStartsTheUpdateServiceAgainAfterAPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test relies on this older install making an automatic update due as soon as the
        // screen starts.
        StandInServer.installTimetable(app, "20200101000000");
        // Binding to the update service's component returns the binder of a real created service,
        // so binding succeeds under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartTimetableUpdateService.class),
                Robolectric.buildService(SmartTimetableUpdateService.class).create().get().onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() starts the service once; the record is cleared so the next check sees only a
        // start caused by pause and resume.
        assertEquals(SmartTimetableUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();

        controller.pause().resume();
        assertNotNull("the update service is started again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void categoriesAndMenuOpenTheirScreens() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView categories = activity.findViewById(R.id.ListViewCategories);
        // Rows 0 to 2 open RouteListActivity with these categories and titles in the same order;
        // row 3 opens the stop list and row 4 opens the favourites.
        String[] routeCategories = {"bus", "tram", "night-bus"};
        int[] titles = {R.string.buses, R.string.trams, R.string.night_buses};

        for (int i = 0; i < 3; i++) {
            shadowOf(categories).performItemClick(i);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(RouteListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(routeCategories[i], intent.getStringExtra(RouteListActivity.EXTRA_ROUTE_CATEGORY));
            assertEquals(activity.getString(titles[i]), intent.getStringExtra(RouteListActivity.EXTRA_TITLE));
        }
        shadowOf(categories).performItemClick(3);
        assertEquals(NodeListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadowOf(categories).performItemClick(4);
        assertEquals(FavouritesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.menu_item_preferences);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_item_info);
        assertEquals(InformationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the dialog body from the standard android.R.id.message view.
     */
    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns null when the dialog has no appcompat title view, so the caller's equals check is
     * false instead of throwing.
     */
    private static String titleOf(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title != null ? title.getText().toString() : null;
    }
}
