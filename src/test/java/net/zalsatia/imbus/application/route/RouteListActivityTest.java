/*
 * Robolectric tests of the route list screen, run against the local timetable server that the
 * class rule starts. Each test downloads and installs the served timetable. It then opens
 * RouteListActivity with a category extra and polls with Await until the adapter is filled,
 * because the routes arrive through work posted to the main looper. The tests check the action bar
 * title, the order of the rows and their child flags, what a row view shows, the intent a click
 * starts, and how the favourite check box changes the stored titles and the toast. The last test
 * runs FillRouteListViewRunnable directly to show that it changes the adapter only once the main
 * looper runs.
 */
package net.zalsatia.imbus.application.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    /**
     * Starts the server once before the first test of the class and stops it after the last one.
     * The tests themselves still install the timetable file each time.
     */
    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void listsTheCategoryRoutesWithOtherVersionsAsChildRows() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class)
                .putExtra(RouteListActivity.EXTRA_TITLE, "Autobusy")
                .putExtra(RouteListActivity.EXTRA_ROUTE_CATEGORY, "bus");
        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.ListViewRoutes);
        ListAdapter adapter = list.getAdapter();
        // The bus category yields three rows: a route, one other version of it shown as a child
        // row, and a second route.
        Await.until("the routes are listed", () -> adapter.getCount() == 3);

        assertEquals("Autobusy", activity.getSupportActionBar().getTitle());
        // Row 1 is a child, so it belongs to the group that row 0 leads. Its description tells it
        // apart from row 0, which shares its title.
        RouteViewRow current = (RouteViewRow) adapter.getItem(0);
        RouteViewRow next = (RouteViewRow) adapter.getItem(1);
        assertEquals("130", current.getRoute().getTitle());
        assertFalse(current.isChild());
        assertEquals("Dworzec Główny - Łostowice Świętokrzyska (nowy rozkład)", next.getRoute().getDescription());
        assertTrue(next.isChild());
        assertEquals("199", ((RouteViewRow) adapter.getItem(2)).getRoute().getTitle());

        // Passing a null convertView makes the adapter inflate a fresh row. A child row shows a
        // validity text starting with "od " and hides the favourite box, while row 2, a top-level
        // route, hides the validity text.
        View row = adapter.getView(1, null, list);
        TextView validity = row.findViewById(R.id.TextViewRouteRowValidity);
        assertEquals(View.VISIBLE, validity.getVisibility());
        assertTrue(validity.getText().toString().startsWith("od "));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.CheckBoxFavouriteRoute).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(2, null, list).findViewById(R.id.TextViewRouteRowValidity).getVisibility());

        // Robolectric records the intent instead of launching the activity. It must carry the
        // clicked route's id and title.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDirectionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(current.getRoute().getId(), started.getStringExtra(RouteDirectionsActivity.EXTRA_ROUTE_ID));
        assertEquals("130", started.getStringExtra(RouteDirectionsActivity.EXTRA_ROUTE_TITLE));
    }

    @Test
    public void favouriteCheckBoxAddsAndRemovesTheRouteTitle() throws Exception {
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class)
                .putExtra(RouteListActivity.EXTRA_ROUTE_CATEGORY, "tram");
        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.ListViewRoutes);
        // The tram category yields two rows. Row 0 is route "8".
        Await.until("the routes are listed", () -> list.getAdapter().getCount() == 2);
        ImbusSharedPreferences preferences = new ImbusSharedPreferences(activity);

        // The row view comes straight from the adapter and is not attached to the list. Clicking
        // its box still writes the favourites.
        CheckBox favourite = list.getAdapter().getView(0, null, list).findViewById(R.id.CheckBoxFavouriteRoute);
        favourite.performClick();
        // Favourites are stored as a string of route titles, so one favourite reads back as just
        // "8".
        assertEquals("8", preferences.getFavouriteRoutes());
        assertEquals("Dodano linię 8 do ulubionych", ShadowToast.getTextOfLatestToast());

        // A second click unchecks the box, and removing the only favourite leaves an empty string
        // rather than null.
        favourite.performClick();
        assertEquals("", preferences.getFavouriteRoutes());
        assertEquals("Usunięto linię 8 z ulubionych", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fillingRunnableChangesTheListOnTheMainThreadOnly() throws Exception {
        String timetable = StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000").getPath();
        // The activity is built but not created, because it only serves as the adapter's context.
        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class).get();
        RouteAdapter adapter = new RouteAdapter(activity, R.layout.route_row, new ArrayList<>(), new HashSet<>());
        // run() executes on the test thread, but its results go through the handler to the main
        // looper, so the adapter stays empty until the looper is idled.
        new FillRouteListViewRunnable(activity, adapter, new Handler(Looper.getMainLooper()), timetable, "bus", null, null).run();
        assertEquals(0, adapter.getCount());

        // Running the posted work fills the same three bus rows as in the first test.
        ShadowLooper.idleMainLooper();
        assertEquals(3, adapter.getCount());
    }
}
