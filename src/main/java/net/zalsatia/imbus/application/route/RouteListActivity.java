/*
 * Screen listing the routes of one category, where the category and the action bar title come from
 * the launching intent. onCreate loads the stored favourite titles and builds the adapter over a
 * list it shares with this activity. It then starts a low-priority background thread that fills
 * that list from the current timetable file. The activity serves as that thread's progress
 * indicator and saves the favourites whenever a checkbox changes. Tapping a row opens the
 * directions screen for that route, but only when a timetable file exists.
 */
package net.zalsatia.imbus.application.route;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.ad.AdViewManager;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.util.StringCollectionSerializer;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;
import net.zalsatia.smarttimetable2.model.Route;

/**
 * Shows the specified category routes for the user.
 */
public class RouteListActivity extends AppCompatActivity implements IndeterminateProgress {
    /**
     * Intent extra keys; if a caller omits one, the matching value read in onCreate is null.
     */
    public static final String EXTRA_ROUTE_CATEGORY = "net.zalsatia.imbus.application.routeCategory";
    public static final String EXTRA_TITLE = "net.zalsatia.imbus.application.title";

    private ListView listViewRoutes;
    /**
     * Backing list shared with the adapter; the loading thread changes it only through posts to
     * the UI handler.
     */
    private List<RouteViewRow> routes = new ArrayList<>();
    /**
     * The thread loading the routes; onDestroy interrupts it.
     */
    private Thread thread;
    private ImbusSharedPreferences sharedPreferences;
    private ImbusSettings settings;
    /**
     * Favourite titles, shared with the adapter so that its checkboxes reflect the changes made
     * here.
     */
    private Set<String> favouriteRoutes;
    private StringCollectionSerializer stringCollectionSerializer = new StringCollectionSerializer();
    private AdViewManager adViewManager;
    private IndeterminateProgressManager indeterminateProgressManager;
    private ImbusAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = new ImbusSharedPreferences(this);
        settings = new ImbusSettings(this);

        setContentView(R.layout.route_list_activity);

        Intent intent = getIntent();

        String title = intent.getStringExtra(EXTRA_TITLE);
        String routeCategory = intent.getStringExtra(EXTRA_ROUTE_CATEGORY);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        analytics = ImbusAnalytics.getInstance(this);

        adViewManager = new AdViewManager(this, R.id.adView);
        adViewManager.tryLoad();

        // The set is filled from the saved string before the adapter is created, so the first rows
        // already show their favourite state.
        favouriteRoutes = new HashSet<>();
        String stringFavouriteRoutes = sharedPreferences.getFavouriteRoutes();
        stringCollectionSerializer.deserialize(stringFavouriteRoutes, favouriteRoutes);

        RouteAdapter adapter = new RouteAdapter(this, R.layout.route_row, routes, favouriteRoutes);
        adapter.setOnFavouriteRouteCheckedChangedListener(this::onFavouriteRouteCheckedChanged);

        listViewRoutes = findViewById(R.id.ListViewRoutes);
        listViewRoutes.setAdapter(adapter);

        View indeterminateProgressLayout = findViewById(R.id.layoutIndeterminateProgress);
        indeterminateProgressManager = new IndeterminateProgressManager(this, listViewRoutes, indeterminateProgressLayout);

        // Created on the main thread, so the loader's posts run on the UI thread.
        Handler uiHandler = new Handler();
        String timetableDirectory = settings.getTimetableDirectory();
        SmartTimetableFileManager smartTimetableManager = new SmartTimetableFileManager(timetableDirectory);
        // When this is null no loader starts, the list stays empty and item clicks are not
        // handled.
        String timetablePathName = smartTimetableManager.getTimetableFile();

        if (timetablePathName != null) {
            FillRouteListViewRunnable runnable = new FillRouteListViewRunnable(
                    this,
                    adapter,
                    uiHandler,
                    timetablePathName,
                    routeCategory,
                    this,
                    analytics);
            thread = new Thread(runnable);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            // Registered only alongside the loader, since onListItemClick indexes into the routes
            // list that the loader fills.
            listViewRoutes.setOnItemClickListener(this::onListItemClick);
        }

        // These display options enable the up arrow, which onSupportNavigateUp handles.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    @Override
    protected void onPause() {
        adViewManager.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        adViewManager.resume();
    }

    @Override
    protected void onDestroy() {
        // The finally block makes sure the ad view and the superclass teardown still run if
        // interrupting the thread throws.
        try {
            if (thread != null) {
                thread.interrupt();
            }
        }
        finally {
            adViewManager.destroy();

            super.onDestroy();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen and returns to whatever launched it.
        finish();
        return true;
    }

    /* IndeterminateProgress methods */

    @Override
    public void setIndeterminateProgressVisibility(boolean visibility, boolean animate) {
        indeterminateProgressManager.setIndeterminateProgressVisibility(visibility, animate);
    }

    /* Class methods */

    protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        // position indexes the shared routes list, which matches the adapter because both hold the
        // same instance.
        RouteViewRow listItem = routes.get(position);
        Route route = listItem.getRoute();

        RouteDirectionsActivity.startActivity(this, route.getId(), route.getTitle());
    }

    /**
     * Titles rather than route ids are stored, so toggling one row marks every route with that
     * title. The whole set is re-serialised and saved on each change.
     */
    protected void onFavouriteRouteCheckedChanged(Route route, boolean isChecked) {
        if (isChecked) {
            // Adding a title that is already present, or removing one that is absent, leaves the
            // set unchanged, but the toast still shows and the set is still saved.
            favouriteRoutes.add(route.getTitle());
            Toast.makeText(
                    this,
                    String.format(getString(R.string.favourite_route_added_toast_text), route.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            favouriteRoutes.remove(route.getTitle());
            Toast.makeText(
                    this,
                    String.format(getString(R.string.favourite_route_removed_toast_text), route.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
        String stringFavouriteRoutes = stringCollectionSerializer.serialize(favouriteRoutes);
        sharedPreferences.setFavouriteRoutes(stringFavouriteRoutes);
    }
}
