/*
 * Robolectric tests of RouteDirectionsActivity. Background tasks load one tab per route direction
 * and a day-category spinner, and AutoUpdateDepartureService is started alongside. Each direction
 * lists its stops with the next departure of the chosen day category, and clicking a stop opens
 * NodeTimetableActivity. The tests check that results reach the views only through the main
 * thread.
 */
package net.zalsatia.imbus.application.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.nodetimetable.NodeTimetableActivity;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayTimetableUtils;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;
import net.zalsatia.smarttimetable2.model.TimetableTime;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RouteDirectionsActivityTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void directionsListTheirStopsWithTheNextDepartureOfTheChosenDayCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.installTimetable(app, "20250101000000");
        // Binding to AutoUpdateDepartureService returns this created service's binder, so the
        // activity talks to it directly.
        ServiceController<AutoUpdateDepartureService> service = Robolectric.buildService(AutoUpdateDepartureService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AutoUpdateDepartureService.class), service.get().onBind(null));
        // Route id "1" with title "130". Its first direction is the one under key "1-1".
        Intent intent = new Intent(app, RouteDirectionsActivity.class)
                .putExtra(RouteDirectionsActivity.EXTRA_ROUTE_ID, "1")
                .putExtra(RouteDirectionsActivity.EXTRA_ROUTE_TITLE, "130");
        // AsyncTask work is queued on a paused executor. runAll runs those tasks here, and their
        // results must wait for the main thread before reaching the stops and the spinner.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        RouteDirectionsActivity activity = Robolectric.buildActivity(RouteDirectionsActivity.class, intent).setup().get();
        background.runAll();
        assertEquals("the stops change on the main thread only", 0, activity.getAdapter("1-1").getItems().size());
        assertEquals("the day categories change on the main thread only", 0, ((Spinner) activity.findViewById(R.id.spinnerDayCategory)).getCount());
        assertEquals(AutoUpdateDepartureService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The activity has asked to start the service. The test delivers that start command
        // itself.
        service.startCommand(0, 1);

        TabLayout tabs = activity.findViewById(R.id.tabLayoutRouteDirections);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Łostowice Świętokrzyska", tabs.getTabAt(0).getText());
        assertEquals("Dworzec Główny", tabs.getTabAt(1).getText());

        Spinner spinner = activity.findViewById(R.id.spinnerDayCategory);
        String[] categoryOfWeekday = {"NS", "DP", "DP", "DP", "DP", "DP", "SO"};
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 gives "NS",
        // indexes 1 to 5 give "DP", and index 6 gives "SO".
        String today = categoryOfWeekday[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        Await.until("today's day category is chosen", () -> spinner.getSelectedItem() instanceof DayCategory);
        // On opening, the spinner selects today's category out of the four.
        assertEquals(today, ((DayCategory) spinner.getSelectedItem()).getId());
        assertEquals(4, spinner.getCount());

        NodeTimetableItemAdapter adapter = activity.getAdapter("1-1");
        // Waits until the first stop's next departure belongs to today's category, not just until
        // any departure appears.
        Await.until("the departures of " + today + " are shown", () -> departsBy(adapter.getItems().get(0), today));
        assertEquals(5, adapter.getCount());
        assertEquals("Dworzec Główny", adapter.getItems().get(0).getNodeTimetable().getTitle());
        ListView list = fragmentList(activity, 0);
        // Takes characters 11 to 15 of the date-time text as the time that must appear in the
        // first row.
        String time = adapter.getItems().get(0).getDepartureDateTime().getDateTime().toString().substring(11, 16);
        assertTrue(shownTexts(list).contains(time));

        String other = "DP".equals(today) ? "NS" : "DP";
        // Chooses a category other than today's, at spinner position 3 for "NS" or position 1 for
        // "DP". The next departures must then be recomputed for that category.
        spinner.setSelection(other.equals("NS") ? 3 : 1);
        Await.until("the departures of " + other + " are shown", () -> departsBy(adapter.getItems().get(0), other));

        // A click on the first stop must start NodeTimetableActivity with that stop's timetable id
        // and departure node id.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeTimetableActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra(NodeTimetableActivity.EXTRA_NODE_TIMETABLE_ID));
        assertEquals("1011", started.getStringExtra(NodeTimetableActivity.EXTRA_DEPARTURE_NODE_ID));
        service.destroy();
    }

    @Test
    public void directionRunnableChangesTheStopsOnTheMainThread() throws Exception {
        File timetable = StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        // The activity is only created, not set up, and serves here just as a context.
        RouteDirectionsActivity activity = Robolectric.buildActivity(RouteDirectionsActivity.class).get();
        NodeTimetableItemAdapter adapter = new NodeTimetableItemAdapter(activity, R.layout.nodetimetable_item_row, new ArrayList<>());
        // run executes on the test thread and posts its result through the main-looper handler, so
        // the adapter stays empty until that looper runs.
        new FillRouteDirectionRunnable(activity, adapter, new Handler(Looper.getMainLooper()), timetable.getPath(), "1-1").run();
        assertEquals(0, adapter.getCount());

        ShadowLooper.idleMainLooper();
        assertEquals(5, adapter.getCount());
    }

    /** Whether the item's next departure is a time of the given day category's timetable. */
    private static boolean departsBy(NodeTimetableItem item, String dayCategoryId) {
        TimetableDateTime departure = item.getDepartureDateTime();
        // Until a departure has been computed for the item, it counts as no match.
        if (departure == null) {
            return false;
        }
        // Only the hour and minute are compared, against the times of the chosen category's day
        // timetable.
        for (TimetableTime time : DayTimetableUtils.findDayTimetable(item.getNodeTimetable().getDepartures(), dayCategoryId).getTimeList()) {
            if (time.getHour() == departure.getDateTime().getHour() && time.getMinute() == departure.getDateTime().getMinute()) {
                return true;
            }
        }
        return false;
    }

    private static ListView fragmentList(RouteDirectionsActivity activity, int index) {
        // The direction fragment at the given index, which must already have its view with the
        // stop list.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        ListView list = fragment.getView().findViewById(R.id.listViewNodeTimetables);
        assertNotNull(list);
        return list;
    }

    private static String shownTexts(ListView list) {
        // Builds row 0 afresh from the adapter and joins its two departure texts with a space.
        android.view.View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.TextViewNodeTimetableDeparture1)).getText() + " "
                + ((TextView) row.findViewById(R.id.TextViewNodeTimetableDeparture2)).getText();
    }
}
