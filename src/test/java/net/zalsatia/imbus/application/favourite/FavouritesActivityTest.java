/*
 * Robolectric tests for the favourites screen. Favourites are seeded in ImbusSharedPreferences and
 * resolved against an installed timetable, then listed in the routes and stops fragments. The
 * tests open each favourite by item click and remove it through the context menu. A second test
 * checks the toast shown for an empty tab. A third checks that the fill runnables post their list
 * changes through a main-looper Handler rather than changing the adapters at once. All tests share
 * StandInServer's class rule, and each test installs a timetable before it builds the activity.
 */
package net.zalsatia.imbus.application.favourite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.Fragments;
import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.smarttimetable2.model.NodeLabel;
import net.zalsatia.smarttimetable2.model.Route;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavouritesActivityTest {

    /**
     * The rule wraps the whole class, so every test here runs with the same StandInServer setup
     * around it.
     */
    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void listsTheFavouritesOpensThemAndRemovesThemFromTheContextMenu() throws Exception {
        ImbusSharedPreferences preferences = new ImbusSharedPreferences(RuntimeEnvironment.getApplication());
        // Route favourites are stored as one tab-separated string, so "130\t8" seeds two routes;
        // once the first is removed, the stored value is just "8".
        preferences.setFavouriteRoutes("130\t8");
        preferences.setFavouriteNodeLabels("Zaspa");
        // The timetable is installed before the activity is built because the favourites are
        // resolved against it to become Route and NodeLabel items.
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        FavouriteRoutesFragment routesFragment = Fragments.find(activity, FavouriteRoutesFragment.class);
        FavouriteNodesFragment nodesFragment = Fragments.find(activity, FavouriteNodesFragment.class);
        // Loading is not finished when setup() returns, so the test waits on both fragments'
        // areItemsLoaded flags before it reads any adapter.
        Await.until("the favourites are listed", () -> routesFragment.areItemsLoaded() && nodesFragment.areItemsLoaded());

        ListView routes = routesFragment.getView().findViewById(R.id.listViewFavouriteRoutes);
        // Both stored route titles resolve, in stored order: row 0 is route 130 with its
        // description, and row 1 is route 8.
        assertEquals(2, routes.getAdapter().getCount());
        Route route = (Route) routes.getAdapter().getItem(0);
        assertEquals("Dworzec Główny - Łostowice Świętokrzyska", route.getDescription());
        assertEquals("8", ((Route) routes.getAdapter().getItem(1)).getTitle());
        ListView nodes = nodesFragment.getView().findViewById(R.id.listViewFavouriteNodes);
        assertEquals(1, nodes.getAdapter().getCount());
        // The stored stop text "Zaspa" resolves to a NodeLabel whose id is "108".
        assertEquals("108", ((NodeLabel) nodes.getAdapter().getItem(0)).getId());

        // A route click starts RouteDirectionsActivity carrying the route's id, while a stop click
        // starts NodeRouteDirectionActivity carrying the label text rather than the id.
        shadowOf(routes).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDirectionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(route.getId(), started.getStringExtra(RouteDirectionsActivity.EXTRA_ROUTE_ID));
        shadowOf(nodes).performItemClick(0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeRouteDirectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Zaspa", started.getStringExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_TEXT));

        // Removal changes the adapter and the stored preference together, and shows a toast that
        // names the removed route.
        removeFromContextMenu(routes);
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals("8", preferences.getFavouriteRoutes());
        assertEquals("Usunięto linię 130 z ulubionych", ShadowToast.getTextOfLatestToast());

        removeFromContextMenu(nodes);
        assertEquals(0, nodes.getAdapter().getCount());
        // Removing the only stored stop leaves an empty string, not a null, in the preference.
        assertEquals("", preferences.getFavouriteNodeLabels());
        assertEquals("Usunięto przystanek Zaspa z ulubionych", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingToAnEmptyTabTellsThereAreNoFavourites() throws Exception {
        // No favourites are seeded here, so both lists load with zero items.
        StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000");
        FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        FavouriteNodesFragment nodesFragment = Fragments.find(activity, FavouriteNodesFragment.class);
        Await.until("the favourite stops are loaded", nodesFragment::areItemsLoaded);

        ((TabLayout) activity.findViewById(R.id.tabLayoutFavourites)).getTabAt(1).select();
        // Idling runs the main-looper work queued by the tab selection before the latest toast is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.favourite_no_favourite_node_labels), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fillingRunnablesChangeTheListsOnTheMainThreadOnly() throws Exception {
        String timetable = StandInServer.installTimetable(RuntimeEnvironment.getApplication(), "20250101000000").getPath();
        // The activity is only built, without setup(), so its fragments never load anything; it
        // serves as the Context for the adapters and runnables.
        FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).get();
        FavouriteRouteAdapter routes = new FavouriteRouteAdapter(activity, R.layout.favourite_route_row, new ArrayList<>());
        FavouriteNodeLabelAdapter nodes = new FavouriteNodeLabelAdapter(activity, R.layout.favourite_node_row, new ArrayList<>());
        // Robolectric's main looper holds posted work until it is idled, so anything posted
        // through this handler stays pending until idleMainLooper.
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnables run in order on the same two adapters, so each expected string builds on
        // the last: 130 is filled into routes, then Zaspa into stops, then both lists are replaced
        // by 8 and Oliwa.
        Runnable[] runnables = {
                new FillFavouriteRoutesRunnable(activity, routes, Collections.singleton("130"), handler, timetable),
                new FillFavouriteNodesRunnable(activity, nodes, Collections.singleton("Zaspa"), handler, timetable),
                new FillFavouriteListViewsRunnable(activity, routes, Collections.singleton("8"), nodes, Collections.singleton("Oliwa"),
                        handler, timetable)};
        // Each entry is the route titles, one space, then the stop texts; "130 " means route 130
        // and no stops yet.
        String[] shown = {"130 ", "130 Zaspa", "8 Oliwa"};
        for (int i = 0; i < runnables.length; i++) {
            String before = titles(routes, nodes);
            // run() is called directly on the test thread, and the lists must be unchanged until
            // the posted work is idled.
            runnables[i].run();
            assertEquals(before, titles(routes, nodes));
            ShadowLooper.idleMainLooper();
            assertEquals(shown[i], titles(routes, nodes));
        }
    }

    /**
     * Titles in each list are joined with no separator and the two lists are split by one space;
     * no routes and the stop "Zaspa" give " Zaspa".
     */
    private static String titles(FavouriteRouteAdapter routes, FavouriteNodeLabelAdapter nodes) {
        StringBuilder titles = new StringBuilder();
        for (Route route : routes.getRoutes()) {
            titles.append(route.getTitle());
        }
        titles.append(' ');
        for (NodeLabel node : nodes.getNodeLabels()) {
            titles.append(node.getText());
        }
        return titles.toString();
    }

    /**
     * Opens the context menu for the first visible row and clicks the first menu item, which the
     * tests rely on to be the removal. It then idles the main looper so the list update and the
     * toast have happened before the caller asserts.
     */
    private static void removeFromContextMenu(ListView list) {
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();
    }
}
