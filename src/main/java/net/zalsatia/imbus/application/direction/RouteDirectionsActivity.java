/*
 * Shows one route's directions as swipeable tabs, one fragment per direction, with a day-category
 * spinner shared by all of them. On the first successful onStart it reads the route's directions
 * from SQLite, builds the pager, creates one timetable adapter per direction, and hands the
 * adapter map, spinner and storage to FillRouteDirectionsAsyncTask to fill. It also binds to
 * AutoUpdateDepartureService; once connected, the binder gets the same adapter map and the
 * selected day category, and each spinner change sends the new category and forces an update. The
 * pager page and the selected category are saved when the activity is re-created and restored on
 * the next load.
 */
package net.zalsatia.imbus.application.direction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalsatia.imbus.application.DayCategorySpinnerAdapter;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.util.SQLiteStorageUtility;
import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.RouteDirection;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

import org.xmlpull.v1.XmlPullParserException;

public class RouteDirectionsActivity extends AppCompatActivity
        implements ServiceConnection, IndeterminateProgress {

    /**
     * Intent extras read in onCreate; if one is absent, getStringExtra returns null and the
     * matching field stays null.
     */
    public static final String EXTRA_ROUTE_ID = "net.zalsatia.imbus.application.direction.RouteDirectionsActivity.routeId";
    public static final String EXTRA_ROUTE_TITLE = "net.zalsatia.imbus.application.direction.RouteDirectionsActivity.routeTitle";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_STATE_CURRENT_VIEW_PAGER_ITEM = "currentViewPagerItem";
    private static final String SAVED_STATE_SELECTED_DAY_CATEGORY_ID = "selectedDayCategoryId";

    private String routeId;
    private String routeTitle;

    /**
     * Null on a fresh start or when no valid page index was saved, which makes
     * initializeDirectionsOnceAsync skip restoring the page.
     */
    private Integer savedStateCurrentViewPagerItem;
    private String savedDayCategoryId;

    private RouteDirectionsFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DayCategorySpinnerAdapter spinnerAdapter;
    private Spinner spinnerDayCategory;
    /**
     * Direction id to timetable adapter, filled by getAdapter and initializeDirectionsOnceAsync;
     * the same map object is passed to the fill task and to the service binder.
     */
    private Map<String, NodeTimetableItemAdapter> adapterMap = new HashMap<>();

    private Handler uiHandler;
    private ImbusAnalytics analytics;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private FillRouteDirectionsAsyncTask fillRouteDirectionsAsyncTask;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, spinner
     * changes are not sent to the service.
     */
    private AutoUpdateDepartureBinder autoUpdateDepartureBinder;

    /**
     * True only when onCreate received a saved state; it turns off day-category pre-selection in
     * the fill task.
     */
    private boolean activityReinitialized = false;

    /**
     * Launch helper; only context is checked, so routeId and routeTitle may be null.
     */
    public static void startActivity(Context context, String routeId, String routeTitle) {
        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        Intent intent = new Intent(context, RouteDirectionsActivity.class);
        intent.putExtra(EXTRA_ROUTE_ID, routeId);
        intent.putExtra(EXTRA_ROUTE_TITLE, routeTitle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImbusLog.d(this, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_directions_activity);

        this.analytics = ImbusAnalytics.getInstance(this);
        this.uiHandler = new Handler();

        Intent intent = getIntent();
        this.routeId = intent.getStringExtra(EXTRA_ROUTE_ID);
        this.routeTitle = intent.getStringExtra(EXTRA_ROUTE_TITLE);

        if(savedInstanceState != null) {
            this.activityReinitialized = true;
            this.savedDayCategoryId = savedInstanceState.getString(SAVED_STATE_SELECTED_DAY_CATEGORY_ID);

            // The -1 default marks a missing key, because getInt returns the default when the key
            // is absent; any negative value becomes null, so no page is restored.
            int currentViewPagerItem = savedInstanceState.getInt(SAVED_STATE_CURRENT_VIEW_PAGER_ITEM, -1);
            this.savedStateCurrentViewPagerItem = currentViewPagerItem >= 0 ? currentViewPagerItem : null;
        }

        this.viewPager = (ViewPager)findViewById(R.id.pagerRouteDirections);
        this.tabLayout = (TabLayout)findViewById(R.id.tabLayoutRouteDirections);

        Toolbar toolbar = findViewById(R.id.toolbarRouteDirections);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(routeTitle);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        // The spinner starts empty; the fill task, which receives both this adapter and the
        // spinner, supplies the entries later.
        ArrayList<DayCategory> spinnerList = new ArrayList<>();
        this.spinnerDayCategory = (Spinner)findViewById(R.id.spinnerDayCategory);
        this.spinnerAdapter = new DayCategorySpinnerAdapter(this, R.layout.day_category_spinner_dropdown_item, spinnerList);
        spinnerDayCategory.setAdapter(spinnerAdapter);
        // onNothingSelected is left empty, so clearing the selection sends nothing to the service.
        spinnerDayCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onDayCategorySpinnerItemSelected(adapterView, view, i, l);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onStart() {
        ImbusLog.d(this, "onStart()");
        super.onStart();

        // Runs on every onStart but returns early once pagerAdapter is set; an exception thrown
        // before that assignment is only logged and leaves pagerAdapter null, so the next onStart
        // tries again.
        tryInitializeDirectionsOnceAsync();

        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then also
        // starts it.
        bindService(createAutoUpdateDepartureServiceIntent(), this, Context.BIND_AUTO_CREATE);
    }

    @Override protected void onStop() {
        ImbusLog.d(this, "onStop()");
        Intent autoUpdateDepartureServiceIntent = new Intent(this, AutoUpdateDepartureService.class);

        // Because onServiceConnected also started the service, unbinding alone would leave it
        // running; stopService ends the started state.
        unbindService(this);
        stopService(autoUpdateDepartureServiceIntent);
        super.onStop();
    }

    @Override protected void onDestroy() {
        ImbusLog.d(this, "onDestroy()");
        // Null if no load has reached task creation yet; cancel(true) allows the running
        // background work to be interrupted.
        if(fillRouteDirectionsAsyncTask != null) {
            fillRouteDirectionsAsyncTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the selected category id, which is null when nothing is selected, and the current
        // page index; onCreate reads both back.
        if(outState != null) {
            outState.putString(SAVED_STATE_SELECTED_DAY_CATEGORY_ID, getSelectedDayCategoryId());

            if(this.viewPager != null) {
                outState.putInt(SAVED_STATE_CURRENT_VIEW_PAGER_ITEM, this.viewPager.getCurrentItem());
            }
        }
    }

    /**
     * Creates and stores an empty adapter the first time a direction id is asked for, so a
     * fragment asking before or after the initial load gets the same instance that is held in
     * adapterMap.
     */
    public NodeTimetableItemAdapter getAdapter(String directionId) {
        NodeTimetableItemAdapter adapter = adapterMap.get(directionId);
        if(adapter == null) {
            adapter = createNodeTimetableItemAdapter();
            adapterMap.put(directionId, adapter);
        }

        return adapter;
    }

    private void onDayCategorySpinnerItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ImbusLog.d(this, "onDayCategorySpinnerItemSelected()");
        String selectedDayCategoryId = getSelectedDayCategoryId();

        // If the service is not connected yet, the selection is not lost: onServiceConnected reads
        // the spinner's current selection.
        if(autoUpdateDepartureBinder != null) {
            autoUpdateDepartureBinder.setSelectedDayCategoryId(selectedDayCategoryId);
            autoUpdateDepartureBinder.forceUpdate();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /* Service connection */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        ImbusLog.d(this, "onServiceConnected()");
        String selectedDayCategoryId = getSelectedDayCategoryId();
        // The cast expects the service to return an AutoUpdateDepartureBinder from onBind.
        this.autoUpdateDepartureBinder = (AutoUpdateDepartureBinder)binder;
        this.autoUpdateDepartureBinder.setAdapterMap(this.adapterMap);
        this.autoUpdateDepartureBinder.setSelectedDayCategoryId(selectedDayCategoryId);

        // Starting the service after binding keeps it running as a started service until onStop
        // calls stopService.
        Intent autoUpdateDepartureServiceIntent = createAutoUpdateDepartureServiceIntent();
        startService(autoUpdateDepartureServiceIntent);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ImbusLog.d(this, "onServiceDisconnected()");
        this.autoUpdateDepartureBinder = null;
    }
    /* Service connection end */

    @Override
    public void setIndeterminateProgressVisibility(boolean visible, boolean animate) {
        // Passes the visibility to every attached fragment that implements IndeterminateProgress;
        // this activity is handed to the fill task as its IndeterminateProgress.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof IndeterminateProgress) {
                    ((IndeterminateProgress)fragment).setIndeterminateProgressVisibility(visible, animate);
                }
            }
        }
    }

    /**
     * Returns whether the load ran without throwing; onStart ignores the result.
     */
    private boolean tryInitializeDirectionsOnceAsync() {
        try {
            initializeDirectionsOnceAsync();
            return true;
        } catch(Exception e) {
            ImbusLog.e(this, e.getMessage(), e);
            return false;
        }
    }

    private void initializeDirectionsOnceAsync() throws XmlPullParserException, StorageException {
        // A non-null pagerAdapter means the directions were already loaded, so it also serves as
        // the run-once flag.
        if(pagerAdapter != null) {
            ImbusLog.d(this, "initializeDirectionsOnceAsync(); (this.pageAdapter is not null)");
            return;
        }
        ImbusLog.d(this, "initializeDirectionsOnceAsync(); (this.pageAdapter is null)");

        // The opened storage is passed to the fill task and is not closed in this method.
        SQLiteStorage storage = SQLiteStorageUtility.create(this);
        storage.open();

        List<RouteDirection> directionList = storage.getRouteDirections().findByRouteId(routeId);
        List<DirectionViewRow> items = DirectionViewItemBuilder.build(directionList);
        pagerAdapter = new RouteDirectionsFragmentPagerAdapter(this, getSupportFragmentManager(), routeTitle, items);

        this.viewPager.setAdapter(pagerAdapter);
        this.tabLayout.setupWithViewPager(viewPager);

        // The saved index is checked against the newly loaded directions: for example, a saved
        // index of 2 with two directions (indices 0 and 1) is ignored and the pager stays on its
        // first page.
        if(savedStateCurrentViewPagerItem != null && savedStateCurrentViewPagerItem >= 0 && savedStateCurrentViewPagerItem < this.pagerAdapter.getCount()) {
            this.viewPager.setCurrentItem(savedStateCurrentViewPagerItem);
        }

        // Makes sure every direction has an adapter before the fill task starts, reusing any
        // adapter getAdapter already created.
        for(RouteDirection direction : directionList) {
            NodeTimetableItemAdapter adapter = adapterMap.get(direction.getId());
            if(adapter == null) {
                adapter = createNodeTimetableItemAdapter();
                adapterMap.put(direction.getId(), adapter);
            }
        }

        this.fillRouteDirectionsAsyncTask = new FillRouteDirectionsAsyncTask(
                storage,
                adapterMap,
                spinnerAdapter,
                spinnerDayCategory,
                this.uiHandler,
                this,
                this.analytics
        );

        // Pre-select the day category only on a fresh start, not when the activity was re-created.
        boolean preselectDayCategory = !this.activityReinitialized;
        // savedDayCategoryId is null on a fresh start; after re-creation it lets the task select
        // the previous category again.
        FillRouteDirectionsAsyncTask.Params params = new FillRouteDirectionsAsyncTask.Params(preselectDayCategory, this.savedDayCategoryId);
        fillRouteDirectionsAsyncTask.execute(params);
    }

    private NodeTimetableItemAdapter createNodeTimetableItemAdapter() {
        ArrayList<NodeTimetableItem> nodeTimetableItems = new ArrayList<>();
        return new NodeTimetableItemAdapter(this, R.layout.nodetimetable_item_row, nodeTimetableItems);
    }

    /**
     * Returns null when the spinner has no selection or the selected item is not a DayCategory.
     */
    private String getSelectedDayCategoryId() {
        String result = null;

        Object selectedItem = spinnerDayCategory.getSelectedItem();
        if(selectedItem instanceof DayCategory) {
            result = ((DayCategory)spinnerDayCategory.getSelectedItem()).getId();
        }

        return result;
    }

    /**
     * The same intent is used for binding and starting; onStop builds an equal intent to stop the
     * service.
     */
    private Intent createAutoUpdateDepartureServiceIntent() {
        return new Intent(this, AutoUpdateDepartureService.class);
    }
}
