/*
 * Robolectric tests for a stop's timetable screen, which start() opens with fixed extras for route
 * 130 at "Dworzec Główny". The first test checks the action bar titles and the adapter's row
 * layout: row 0 holds the live departures result, row 1 the ad, then each day's separator followed
 * by hour rows. It also checks the table of descriptions. The second test stops the server and
 * checks that row 0 shows its error layout instead of the web view; it restarts the server
 * afterwards.
 */
package net.zalsatia.imbus.application.nodetimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import net.zalsatia.imbus.application.R;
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

@RunWith(RobolectricTestRunner.class)
public class NodeTimetableActivityTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void showsLiveDeparturesABannerTheDayTimetablesAndTheirDescriptions() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        ActivityController<NodeTimetableActivity> controller = start();
        NodeTimetableActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listViewTimetableRows);
        TimetableRowAdapter adapter = (TimetableRowAdapter) list.getAdapter();
        // Two loads finish asynchronously: the timetable rows, when there are more than two items,
        // and the live result set on row 0; the test waits for both.
        Await.until("the timetable and the live departures are shown",
                () -> adapter.getCount() > 2 && adapter.getItems().get(0).getObject() != null);

        assertEquals("Dworzec Główny", activity.getSupportActionBar().getTitle());
        // The subtitle joins the route title and the direction with a » (U+00BB).
        assertEquals("130 \u00BB Łostowice Świętokrzyska", activity.getSupportActionBar().getSubtitle());

        // Row 0's object is the live result; it has no exception, its HTML holds a row for route
        // 130, and no literal "@TEXT_COLOR" remains in it.
        SipTimetableResult sip = (SipTimetableResult) adapter.getItems().get(0).getObject();
        assertNull(sip.getException());
        assertTrue(sip.getHtml().contains("<td>130</td><td>Łostowice Świętokrzyska</td>"));
        assertFalse(sip.getHtml().contains("@TEXT_COLOR"));
        // On success, row 0 shows the web view and hides the progress bar.
        View sipView = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, sipView.findViewById(R.id.webViewTimetableSip).getVisibility());
        assertEquals(View.GONE, sipView.findViewById(R.id.progressBarSip).getVisibility());

        assertEquals(TimetableRowType.AD, adapter.getItems().get(1).getType());
        assertTrue(adapter.getView(1, null, list) instanceof AdView);

        // Row 2 is the weekday separator and row 3 is the 5 o'clock row, whose minutes carry an
        // "a" mark. The Saturday separator is at row 3 + 18, so rows 3 to 20 hold 18 weekday
        // hours.
        TimetableRow weekdays = adapter.getItems().get(2);
        assertEquals(TimetableRowType.SEPARATOR, weekdays.getType());
        assertEquals("Dzień powszedni", weekdays.getText());
        TimetableRow fiveOClock = adapter.getItems().get(3);
        assertEquals("5", fiveOClock.getHeader());
        assertEquals("00 15 30 45a ", fiveOClock.getText());
        assertEquals("Sobota", adapter.getItems().get(3 + 18).getText());

        // The single description row pairs the mark "a" with its text.
        TableLayout descriptions = activity.findViewById(R.id.tableLayoutDescriptions);
        assertEquals(1, descriptions.getChildCount());
        TableRow description = (TableRow) descriptions.getChildAt(0);
        assertEquals("a", ((TextView) description.getChildAt(0)).getText().toString());
        assertEquals("Kurs wykonywany autobusem przegubowym", ((TextView) description.getChildAt(1)).getText().toString());
        controller.pause();
    }

    @Test
    public void liveDepartureErrorIsShownWhenTheServerIsDown() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        // The server is stopped only after the timetable is installed. The finally block restarts
        // it for the other tests under the class rule.
        StandInServer.stop();
        try {
            ActivityController<NodeTimetableActivity> controller = start();
            ListView list = controller.get().findViewById(R.id.listViewTimetableRows);
            TimetableRowAdapter adapter = (TimetableRowAdapter) list.getAdapter();
            // Only row 0's object is awaited here; it holds the failed result.
            Await.until("the live departures fail", () -> adapter.getItems().get(0).getObject() != null);

            // With a failed result, row 0 shows the error layout and hides the web view.
            View sipView = adapter.getView(0, null, list);
            assertEquals(View.VISIBLE, sipView.findViewById(R.id.linearLayoutSipError).getVisibility());
            assertEquals(View.GONE, sipView.findViewById(R.id.webViewTimetableSip).getVisibility());
            controller.pause();
        } finally {
            StandInServer.start();
        }
    }

    /**
     * Builds the intent with five extras (timetable id "1", route, direction, departure node
     * "1011" and stop name), and setup() drives the activity through create, start and resume.
     */
    private static ActivityController<NodeTimetableActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NodeTimetableActivity.class)
                .putExtra(NodeTimetableActivity.EXTRA_NODE_TIMETABLE_ID, "1")
                .putExtra(NodeTimetableActivity.EXTRA_ROUTE_TITLE, "130")
                .putExtra(NodeTimetableActivity.EXTRA_ROUTE_DIRECTION_TITLE, "Łostowice Świętokrzyska")
                .putExtra(NodeTimetableActivity.EXTRA_DEPARTURE_NODE_ID, "1011")
                .putExtra(NodeTimetableActivity.EXTRA_NODE_TIMETABLE_TITLE, "Dworzec Główny");
        return Robolectric.buildActivity(NodeTimetableActivity.class, intent).setup();
    }
}
