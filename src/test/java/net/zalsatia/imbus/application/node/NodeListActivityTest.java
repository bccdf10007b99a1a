/*
 * Robolectric tests for the stop list screen and its three pager tabs: all stops, favourites and
 * nearest stops. Before each test, NewProcess.forgetViewModelFactory() is called and a timetable
 * is installed. The tests check the order of the all-stops list, and that toggling a favourite
 * updates the preferences and the favourites tab. They cover the nearest tab with shadowed
 * play-services and location classes, its permission-denied state, and its unavailable state when
 * those shadows are not configured. The last test checks an empty NodeLabelAdapterView.
 */
package net.zalsatia.imbus.application.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.node.all.AllNodesFragment;
import net.zalsatia.imbus.application.node.favourite.FavouriteNodesFragment;
import net.zalsatia.imbus.application.node.nearest.NearestNodesFragment;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.Fragments;
import net.zalsatia.imbus.application.testing.NewProcess;
import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.imbus.stubs.ShadowFusedLocationProviderClient;
import net.zalsatia.imbus.stubs.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;


@RunWith(RobolectricTestRunner.class)
public class NodeListActivityTest {

    private Application app;

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Before
    public void installTimetable() throws Exception {
        // Runs before any activity of the test is built, together with the timetable install
        // below.
        NewProcess.forgetViewModelFactory();
        app = RuntimeEnvironment.getApplication();
        StandInServer.installTimetable(app, "20250101000000");
    }

    @Test
    public void allTabListsEveryStopAndMarksFavourites() throws Exception {
        NodeListActivity activity = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerNodes)).setCurrentItem(2);
        // The pager has moved to page 2; idling lets that change run before the all-stops
        // fragment's list is looked up.
        ShadowLooper.idleMainLooper();
        ListView list = Fragments.find(activity, AllNodesFragment.class).getView().findViewById(R.id.listViewAllNodes);
        ListAdapter adapter = list.getAdapter();
        // Stops load asynchronously, so the test waits for all 11 before it reads rows.
        Await.until("the stops are listed", () -> adapter.getCount() == 11);

        // The order follows Polish alphabetical order: "Łostowice" falls between "Jelitkowo" and
        // "Oliwa". A plain code-point sort would instead put "Łostowice" and "Żabianka" after
        // "Zaspa".
        String[] expected = {"Brama Wyżynna", "Chełm Witosa", "Dworzec Główny", "Hucisko", "Jelitkowo",
                "Łostowice Świętokrzyska", "Oliwa", "Plac Solidarności", "Wrzeszcz PKP", "Zaspa", "Żabianka"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((NodeLabelViewRow) adapter.getItem(i)).getText());
        }

        // Row 9 is "Zaspa"; clicking its checkbox adds it to the favourites, and clicking again
        // removes it.
        CheckBox favourite = adapter.getView(9, null, list).findViewById(R.id.CheckBoxFavouriteNode);
        favourite.performClick();
        // The favourite is stored by its text, and a toast confirms the addition.
        assertEquals("Zaspa", new ImbusSharedPreferences(app).getFavouriteNodeLabels());
        assertEquals("Dodano przystanek Zaspa do ulubionych", ShadowToast.getTextOfLatestToast());
        ListAdapter favourites = ((ListView) Fragments.find(activity, FavouriteNodesFragment.class).getView()
                .findViewById(R.id.listViewFavouriteNodes)).getAdapter();
        // The favourites tab in the same activity shows one item after the first click and none
        // after the second.
        assertEquals(1, favourites.getCount());
        favourite.performClick();
        assertEquals(0, favourites.getCount());

        // Row 2, "Dworzec Główny", opens NodeRouteDirectionActivity with both its id "101" and its
        // text.
        shadowOf(list).performItemClick(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeRouteDirectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_ID));
        assertEquals("Dworzec Główny", started.getStringExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_TEXT));
    }

    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFusedLocationProviderClient.class})
    public void nearestTabListsTheStopsWithinTheMaxDistanceNearestFirst() throws Exception {
        // The permission and the priority preference are set before the activity is built because
        // setup() already makes the location request. The shadow records that request, so the test
        // can check that the string "100" was read as the int 100.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_location_request_priority_key", "100").commit();
        NodeListActivity activity = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        assertEquals(100, ShadowFusedLocationProviderClient.getRequests().get(0).getPriority());

        // The fix is delivered through the shadowed client, and the tab then fills its list
        // asynchronously.
        Location location = new Location("fused");
        location.setLatitude(54.3556);
        location.setLongitude(18.6444);
        ShadowFusedLocationProviderClient.simulateLocation(location);
        ListView list = Fragments.find(activity, NearestNodesFragment.class).getView().findViewById(R.id.listViewNearestNodes);
        Await.until("the nearest stops are listed", () -> list.getAdapter().getCount() > 0);

        // Only two stops fall within the maximum distance, nearest first; the second row's
        // distance must read three digits starting with 2 followed by " m", for example "243 m".
        assertEquals(2, list.getAdapter().getCount());
        NodeLabelViewRow nearest = (NodeLabelViewRow) list.getAdapter().getItem(0);
        assertEquals("Dworzec Główny", nearest.getText());
        assertEquals("Hucisko", ((NodeLabelViewRow) list.getAdapter().getItem(1)).getText());
        TextView distance = list.getAdapter().getView(1, null, list).findViewById(R.id.textViewDistance);
        assertTrue(distance.getText().toString().matches("2\\d\\d m"));
    }

    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFusedLocationProviderClient.class})
    public void nearestTabOffersTheSettingsWhenTheLocationPermissionIsDenied() {
        NodeListActivity activity = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        // Calls the activity's permission-result handler directly with a denied result instead of
        // going through a real prompt.
        activity.onRequestPermissionsResult(34, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        View view = Fragments.find(activity, NearestNodesFragment.class).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutNearestNodesLocationPermissionDenied).getVisibility());
        Button resolve = view.findViewById(R.id.btnNearestNodesResolveLocationPermissionDenied);
        assertEquals(activity.getString(R.string.settings), resolve.getText().toString());
        resolve.performClick();
        // The resolve button opens the system page with this app's details.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nearestTabTellsThatGooglePlayServicesAreUnavailable() {
        // Without the two shadows the other nearest-tab tests configure, the tab shows its
        // unavailable layout and message.
        NodeListActivity activity = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        View view = Fragments.find(activity, NearestNodesFragment.class).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutNearestNodesGooglePlayServicesUnavailable).getVisibility());
        assertEquals(activity.getString(R.string.google_play_services_invalid),
                ((TextView) view.findViewById(R.id.textViewNearestNodesGooglePlayServicesUnavailable)).getText().toString());
    }

    @Test
    public void rangeViewWithNoRangeSetHasNoItems() {
        // With no range set, the adapter view reports zero items even over a valid adapter.
        assertEquals(0, new NodeLabelAdapterView(new NodeLabelAdapter(app, new ArrayList<>(), new HashSet<>())).getCount());
    }
}
