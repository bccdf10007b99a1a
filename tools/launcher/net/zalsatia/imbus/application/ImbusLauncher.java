/*
 * Drives the app through its screens in one Robolectric test. Each new screen is started from the
 * intent the previous one recorded, and the test waits for its data before capturing it. launch
 * fixes the order: the server starts first and stops in finally, main stays the same activity
 * throughout so its lists and menu can be used again, and the departure service is bound before
 * the directions screen opens. show numbers and saves each screen and prints its texts through
 * printTexts.
 */
package net.zalsatia.imbus.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zalsatia.imbus.application.direction.AutoUpdateDepartureService;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.main.MainActivity;
import net.zalsatia.imbus.application.nodetimetable.NodeTimetableActivity;
import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.testing.Await;
import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.imbus.stubs.ShadowFusedLocationProviderClient;
import net.zalsatia.imbus.stubs.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here) with the stand-in timetable server and goes through its
 * screens as a user would: the main screen (downloading the timetable on the first start), Autobusy, route 130
 * with its directions, the timetable of its first stop, Przystanki with the stops near a location at Dworzec
 * Główny handed to the stand-in for Play services, the routes of the nearest stop, Ulubione, Ustawienia and
 * Informacje. Each screen is written to target/imbus-NN-name.png and its texts are printed.
 * Run with: mvn -q test -Dtest=ImbusLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFusedLocationProviderClient.class})
public class ImbusLauncher {

    // show increments this before formatting, so the first file is numbered 01.
    private int screen;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission checks for fine location then report it as granted for the whole run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This only builds the controller; the service itself is created later, just before the
        // directions screen opens.
        ServiceController<AutoUpdateDepartureService> departures = Robolectric.buildService(AutoUpdateDepartureService.class);
        StandInServer.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // getLatestDialog may return null or a dismissed dialog; the instanceof test rejects
            // null and isShowing rejects the closed one.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                // first start: answer yes to the download of the timetable
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            ListView categories = main.findViewById(R.id.ListViewCategories);
            // An enabled first category row is taken as the sign that the download has finished.
            Await.until("the timetable is downloaded", () -> categories.getAdapter().isEnabled(0));
            show(main, "main");

            Activity routes = click(main, categories, 0);
            ListView routeList = routes.findViewById(R.id.ListViewRoutes);
            Await.until("the routes are listed", () -> routeList.getAdapter().getCount() > 0);
            // getView with a null convertView builds a fresh row, and clicking its checkbox marks
            // the first route as a favourite; the favourites step at the end waits for at least
            // one favourite route to be listed.
            routeList.getAdapter().getView(0, null, routeList).findViewById(R.id.CheckBoxFavouriteRoute).performClick();
            show(routes, "routes");

            // The service is created and its binder registered with the shadow application before
            // the screen opens, so a bindService call from the directions screen is answered with
            // this binder.
            departures.create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, AutoUpdateDepartureService.class), departures.get().onBind(null));
            RouteDirectionsActivity directions = (RouteDirectionsActivity) click(routes, routeList, 0);
            // Runs onStartCommand with flags 0 and start id 1 once the directions screen is up.
            departures.startCommand(0, 1);
            Await.until("the departures are shown", () -> firstDirectionHasDepartures(directions));
            show(directions, "directions");

            ListView stops = directions.getSupportFragmentManager().getFragments().get(0).getView()
                    .findViewById(R.id.listViewNodeTimetables);
            NodeTimetableActivity stopTimetable = (NodeTimetableActivity) click(directions, stops, 0);
            ListView rows = stopTimetable.findViewById(R.id.listViewTimetableRows);
            Await.until("the stop timetable is shown", () -> rows.getAdapter().getCount() > 2
                    && ((TimetableRow) rows.getAdapter().getItem(0)).getObject() != null);
            show(stopTimetable, "stop-timetable");

            // main is still the activity built at the start, so this click is recorded on it and
            // next reads the intent main started.
            Activity nodes = click(main, categories, 3);
            Location location = new Location("fused");
            location.setLatitude(54.3556);
            location.setLongitude(18.6444);
            // This must come after the stops screen is set up, because simulateLocation only posts
            // to the callbacks registered at that moment, each on its own looper.
            ShadowFusedLocationProviderClient.simulateLocation(location);
            ListView nearest = nodes.findViewById(R.id.listViewNearestNodes);
            // The adapter may still be null until the location has been handled, hence the null
            // check.
            Await.until("the nearest stops are listed", () -> nearest.getAdapter() != null && nearest.getAdapter().getCount() > 0);
            nearest.getAdapter().getView(0, null, nearest).findViewById(R.id.CheckBoxFavouriteNode).performClick();
            show(nodes, "stops-nearest");

            Activity stopRoutes = click(nodes, nearest, 0);
            ListView stopRouteList = stopRoutes.findViewById(R.id.ListViewNodeRouteDirection);
            Await.until("the routes of the stop are listed", () -> stopRouteList.getAdapter().getCount() > 0);
            show(stopRoutes, "stop-routes");

            Activity favourites = click(main, categories, 4);
            Await.until("the favourites are listed", () -> ((ListView) favourites.findViewById(R.id.listViewFavouriteRoutes))
                    .getAdapter().getCount() > 0);
            show(favourites, "favourites");

            shadowOf(main).clickMenuItem(R.id.menu_item_preferences);
            show(next(main), "settings");
            shadowOf(main).clickMenuItem(R.id.menu_item_info);
            show(next(main), "information");
        } finally {
            StandInServer.stop();
        }
    }

    private static boolean firstDirectionHasDepartures(RouteDirectionsActivity activity) {
        // Departures count as shown once the adapter for key 1-1 has a first row whose departure
        // time is set.
        return activity.getAdapter("1-1").getCount() > 0 && activity.getAdapter("1-1").getItem(0).getDepartureDateTime() != null;
    }

    /** Clicks a list row and starts the screen it opens. */
    private static Activity click(Activity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return next(activity);
    }

    // getNextStartedActivity removes the intent it returns, so each call takes the next one.
    // setup() runs the built activity through create, start and resume, and the idle then finishes
    // the work it posted.
    private static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Idling first lets layout and posted work finish, since the bitmap takes the decor view's
    // size. A third call with the name stop-timetable writes target/imbus-03-stop-timetable.png.
    // PNG is lossless, so the quality value of 100 has no effect.
    private void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(String.format("target/imbus-%02d-%s.png", ++screen, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its whole subtree; isShown is false when the view or
        // any of its ancestors is not visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // Robolectric does not render HTML: print the text of the live departures instead
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            String body = html.substring(html.indexOf("<body>"));
            System.out.println("  [web] " + body.replaceAll("</t[dh]>", " ").replaceAll("</tr>", "\n  [web] ")
                    .replaceAll("<[^>]+>", "").replaceAll("[ \t]*\n\\s*\n", "\n").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, so texts print in the order of the
            // view tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
