/*
 * Robolectric test that opens the route-direction screen for stop "101" and checks the flattened
 * list of route header rows and direction rows. It checks a route version that is not yet valid
 * and one direction's next departure. It also checks which activity each kind of row opens and
 * which extras it passes.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.nodetimetable.NodeTimetableActivity;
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
public class NodeRouteDirectionActivityTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void listsTheRoutesOfTheStopWithTheirDirectionsAndNextDepartures() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        // Both the id and the text are passed; the text is forwarded later as the timetable
        // screen's title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NodeRouteDirectionActivity.class)
                .putExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_ID, "101")
                .putExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_TEXT, "Dworzec Główny");
        ActivityController<NodeRouteDirectionActivity> controller =
                Robolectric.buildActivity(NodeRouteDirectionActivity.class, intent).setup();
        NodeRouteDirectionActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.ListViewNodeRouteDirection);
        // Rows load asynchronously, so the test waits until the adapter has any rows.
        Await.until("the routes are listed", () -> list.getAdapter().getCount() > 0);

        // 130 (now: two directions), 130 (next version: no directions), 8, 12 (two directions each), N1 (two)
        StringBuilder rows = new StringBuilder();
        // Encodes each route row as a space plus its title and each direction row as "+", so "
        // 130++" is one route header followed by two directions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NodeRouteDirectionViewRow row = (NodeRouteDirectionViewRow) list.getAdapter().getItem(i);
            rows.append(row.getRowType() == NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_ROUTE ? " " + row.getRoute().getTitle() : "+");
        }
        assertEquals(" 130++ 130 8++ 12++ N1++", rows.toString());

        // Row 3 is the second 130 header, the version with no directions; it reports itself not
        // valid and shows that validity.
        NodeRouteDirectionViewRow future = (NodeRouteDirectionViewRow) list.getAdapter().getItem(3);
        assertFalse(future.isRouteValid());
        assertTrue(future.isRouteValidityVisible());
        // Row 1 is the first direction of the first 130, and it already has a next departure time.
        NodeRouteDirectionViewRow direction = (NodeRouteDirectionViewRow) list.getAdapter().getItem(1);
        assertEquals("Łostowice Świętokrzyska", direction.getNodeTimetableViewRow().getRouteDirectionTitle());
        assertNotNull(direction.getDepartureDateTime().getTimetableDateTime());

        // A route row opens RouteDirectionsActivity by title. A direction row opens
        // NodeTimetableActivity with its timetable id, departure node "1011" and the stop's name.
        shadowOf(list).performItemClick(0);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDirectionsActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("130", route.getStringExtra(RouteDirectionsActivity.EXTRA_ROUTE_TITLE));

        shadowOf(list).performItemClick(1);
        Intent timetable = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeTimetableActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals(direction.getNodeTimetableViewRow().getId(), timetable.getStringExtra(NodeTimetableActivity.EXTRA_NODE_TIMETABLE_ID));
        assertEquals("1011", timetable.getStringExtra(NodeTimetableActivity.EXTRA_DEPARTURE_NODE_ID));
        assertEquals("Dworzec Główny", timetable.getStringExtra(NodeTimetableActivity.EXTRA_NODE_TIMETABLE_TITLE));
        // The activity is taken through pause, stop and destroy before the test returns.
        controller.pause().stop().destroy();
    }
}
