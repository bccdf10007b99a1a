/*
 * Home screen of the app: a five-entry category list that opens the route, stop and favourite
 * screens, enabled only while a timetable file is on disk. On start it runs the update manager,
 * refreshes the list, and either shows the no-timetable warning or asks once per activity
 * instance, kept across rotation, to download a timetable. On resume it binds and starts the
 * background update service when the auto-update interval has passed. Downloads run on a separate
 * thread whose runnable is guarded by a lock, and pausing, cancelling or starting a new download
 * aborts or joins the previous one.
 */
package net.zalsatia.imbus.application.main;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;

import net.zalsatia.imbus.application.DownloadTimetableMessageHandler;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.InformationActivity;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.SmartTimetableUpdateManager;
import net.zalsatia.imbus.application.SmartTimetableUpdateService;
import net.zalsatia.imbus.application.SmartTimetableUpdateServiceBinder;
import net.zalsatia.imbus.application.ad.AdViewManager;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.app.ImbusActivity;
import net.zalsatia.imbus.application.devmode.DeveloperMode;
import net.zalsatia.imbus.application.favourite.FavouritesActivity;
import net.zalsatia.imbus.application.node.NodeListActivity;
import net.zalsatia.imbus.application.route.RouteListActivity;
import net.zalsatia.imbus.application.runnable.DownloadTimetableRunnable;
import net.zalsatia.imbus.application.settings.SettingsActivity;
import net.zalsatia.imbus.application.util.AlertDialogUtil;
import net.zalsatia.smarttimetable2.io.Path;

public class MainActivity
    extends ImbusActivity implements
        ServiceConnection,
        DownloadTimetableMessageHandler.OnDownloadTimetableFinishedListener,
        DialogInterface.OnCancelListener {

    /**
     * Id passed to showDialog; onCreateDialog maps it to the confirm-download dialog.
     */
    private static final int CONFIRM_TIMETABLE_DOWNLOAD_DIALOG_ID = 1;

    /**
     * Bundle key that carries stateNoTimetableDialogShown across recreation, so the download
     * prompt does not appear twice.
     */
    private static final String NO_TIMETABLE_DIALOG_SHOWN_STATE_KEY = "noTimetableDialogShown";

    private MainListAdapter adapter;
    private ArrayList<MainListItem> items;

    private SmartTimetableUpdateManager updateManager;
    /**
     * Set only while the update service is connected; while it is non-null, onResume does not bind
     * again.
     */
    private SmartTimetableUpdateServiceBinder binder;

    private ImbusSettings settings;
    private ImbusSharedPreferences sharedPreferences;
    private SmartTimetableFileManager timetableFileManager;

    private AdViewManager adViewManager;

    private ImbusAnalytics analytics;

    /**
     * Thread running the current download; waitForDownloadThreadEnd clears it, so a second wait
     * returns at once.
     */
    private Thread downloadThread = null;
    private DownloadTimetableRunnable downloadTimetableRunnable;
    /**
     * Lock for downloadTimetableRunnable, which downloadTimetable replaces and abortDownload
     * reads.
     */
    private final Object downloadTimetableRunnableSync = new Object();

    /**
     * True after a successful bindService, so onPause unbinds only what was actually bound.
     */
    private boolean serviceBound = false;
    private boolean stateSdCardDialogShown = false;
    /**
     * True once the confirm-download prompt has been shown; later starts without a timetable show
     * the inline warning instead.
     */
    private boolean stateNoTimetableDialogShown = false;

    private ListView listViewCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImbusLog.d(this, "onCreate() - BEFORE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Title and subtitle are set only when the theme provides an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_title);
            actionBar.setSubtitle(R.string.app_subtitle);
        }

        sharedPreferences = new ImbusSharedPreferences(this);
        settings = new ImbusSettings(this);

        analytics = ImbusAnalytics.getInstance(this);

        // Ad loading starts at once; the ad view is then resumed, paused and destroyed in step
        // with the activity.
        adViewManager = new AdViewManager(this, R.id.adViewMain);
        adViewManager.tryLoad();

        // The what's-new dialog appears only if the resource flag is on and it has not been
        // recorded as shown; the flag below is set on every launch, so a launch with the resource
        // flag off also prevents it from appearing later.
        if (getResources().getBoolean(R.bool.show_whats_new_window_on_startup)
            && !sharedPreferences.wasStartupDialogShown()) {
            AlertDialogUtil.showDialog(this,
                    R.string.whats_new_title,
                    R.string.whats_new_message);
        }

        sharedPreferences.setStartupDialogShown(true);

        serviceBound = false;
        String timetableDirectory = settings.getTimetableDirectory();
        // Timetable presence is checked through this manager on the configured directory, and that
        // check gates the list, the warning and auto update.
        timetableFileManager = new SmartTimetableFileManager(timetableDirectory);
        updateManager = new SmartTimetableUpdateManager(settings);
        listViewCategories = (ListView)findViewById(R.id.ListViewCategories);
        listViewCategories.setOnItemClickListener(this::onListItemClick);
        Button btnDownloadTimetable = (Button)findViewById(R.id.btnDownloadTimetable);

        // Exceptions from starting a download are only logged.
        btnDownloadTimetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    downloadTimetable();
                } catch (Exception e) {
                    ImbusLog.e(this, e.getLocalizedMessage(), e);
                }
            }
        });

        // Restored before onStart reads it, so a rotation does not bring the prompt back.
        if (savedInstanceState != null)
            stateNoTimetableDialogShown = savedInstanceState.getBoolean(NO_TIMETABLE_DIALOG_SHOWN_STATE_KEY);

        boolean timetableAvailable = timetableFileManager.isTimetableAvailable();
        // The warning starts hidden, and onStart decides whether to show it.
        updateNoTimetableWarningView(false);

        items = new ArrayList<>(4);
        items.add(new MainListItem(getString(R.string.buses), R.drawable.ic_bus));
        items.add(new MainListItem(getString(R.string.trams), R.drawable.ic_tram));
        items.add(new MainListItem(getString(R.string.night_buses), R.drawable.ic_night));
        items.add(new MainListItem(getString(R.string.nodes), R.drawable.ic_bus_stop));
        items.add(new MainListItem(getString(R.string.favourite), R.drawable.ic_favourite));

        // The adapter greys out and disables every row when no timetable is available.
        adapter = new MainListAdapter(this, items, timetableAvailable);
        listViewCategories.setAdapter(adapter);

        ImbusLog.d(this, "onCreate() - AFTER");
    }

    @Override
    protected void onStart() {
        ImbusLog.d(this, "onStart() - BEFORE");

        try {
            updateManager.handleUpdate();
            updateListViewState();

            // Three cases: with a timetable the warning is hidden; without one, the first start
            // opens the download prompt and keeps the warning hidden behind it; later starts
            // without one show the inline warning.
            if (timetableFileManager.isTimetableAvailable()) {
                updateNoTimetableWarningView(false);
            }
            else if (!stateNoTimetableDialogShown) {
                showDialog(CONFIRM_TIMETABLE_DOWNLOAD_DIALOG_ID);
                stateNoTimetableDialogShown = true;
                updateNoTimetableWarningView(false);
            }
            else {
                updateNoTimetableWarningView(true);
            }
        }
        finally{
            ImbusLog.d(this, "onStart() - AFTER");
            // super.onStart runs after this work, and it still runs if that work throws.
            super.onStart();
        }
    }

    @Override
    protected void onResume() {
        ImbusLog.d(this, "onResume()");
        try {
            Application application = getApplication();

            // Auto update is checked only when it is enabled and a timetable already exists. With
            // auto update off, the timestamp is reset to 0, so re-enabling it makes the next
            // resume ready at once.
            if (sharedPreferences.isAutoUpdateEnabled()) {
                if (timetableFileManager.isTimetableAvailable()) {
                    long now = System.currentTimeMillis();

                    long lastAutoUpdateTS = sharedPreferences.getLastAutoUpdateTimestamp();
                    int interval = ImbusSettings.getAutoUpdateInterval(getResources());

                    // Diff is only for the log: the seconds until the next update is due
                    // (negative) or since it became due (positive). With last=1,000,000 ms,
                    // interval=3,600,000 ms and now=4,700,000 ms, it is +100.000 s.
                    float diff = (float)(now - (lastAutoUpdateTS + interval)) / 1000.0f;
                    ImbusLog.d(this, String.format("onResume(): Auto update diff: %.3f s (negative - waiting for auto-update, positive - auto-update is ready to begin)", diff));

                    // Ready strictly after the last update time plus the interval, both in
                    // milliseconds.
                    boolean autoUpdateReady = now > (lastAutoUpdateTS + interval);

                    // The developer-mode switch skips the interval check entirely.
                    boolean immediateBackgroundUpdateEnabled = DeveloperMode.isImmediateBackgroundUpdateEnabled(this);
                    if (immediateBackgroundUpdateEnabled)
                        ImbusLog.d(this, "[DeveloperMode] Immediate Background Update Enabled: true");


                    if (autoUpdateReady || immediateBackgroundUpdateEnabled) {
                        ImbusLog.d(this, "onResume(): AUTO UPDATE is ready to start.");

                        // Binding only while no binder is held avoids binding twice across
                        // resumes.
                        if (binder == null) {
                            Intent serviceIntent = new Intent(application, SmartTimetableUpdateService.class);
                            // With flags 0, bindService does not create the service, which is why
                            // startService is called after it.
                            boolean bindResult = bindService(
                                    serviceIntent,
                                    this,
                                    0);
                            ImbusLog.d(this, String.format(("onResume(): bindService(this): %s"), Boolean.toString(bindResult)));

                            if (bindResult)
                                serviceBound = true;

                            //Force the creating of background service
                            startService(serviceIntent);
                        }
                    }
                }
            }
            else
               sharedPreferences.setLastAutoUpdateTimestamp(0);
       }
       finally {
           super.onResume();
       }

        // The ad view resumes after super.onResume, and only if the block above did not throw.
        adViewManager.resume();
    }

    @Override
    protected void onPause() {
        ImbusLog.d(this, "onPause()");

        try {
            // Unbinding on every pause pairs with binding on resume; dropping the binder lets the
            // next resume bind again.
            if (serviceBound) {
                ImbusLog.d(this, "unbindService");
                unbindService(this);
                serviceBound = false;
                binder = null;
            }

            try {
                ImbusLog.d(this, "onPause(): Aborting download (if any)...");
                // Any running download is aborted and joined for up to 5 seconds so it does not
                // outlive the visible activity; failures are logged and pausing continues.
                abortDownload();
                waitForDownloadThreadEnd();
            }
            catch (Exception e) {
                ImbusLog.e(this, "onPause() exception: " + e.getLocalizedMessage(), e);
            }

        } finally {
            adViewManager.pause();

            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        ImbusLog.d(this, "onDestroy()");

        try {
            // Returns at once if onPause has already joined and cleared the thread.
            waitForDownloadThreadEnd();
        }
        catch (Exception e) {
            ImbusLog.e(this, "onDestroy() exception: " + e.getLocalizedMessage(), e);
        }
        finally {
            adViewManager.destroy();

            super.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        // Positions follow the order in which onCreate adds the items: 0 to 2 open the route list
        // with a title and a category extra, 3 opens the stop list and 4 opens favourites. Any
        // other position does nothing.
        if (0 == position)
        {
            analytics.logMainActivityListItemSelected("bus");
            Intent intent = new Intent(this, RouteListActivity.class);
            intent.putExtra("net.zalsatia.imbus.application.title", getString(R.string.buses));
            intent.putExtra("net.zalsatia.imbus.application.routeCategory", "bus");

            startActivity(intent);
        }
        else
        if (1 == position)
        {
            analytics.logMainActivityListItemSelected("tram");
            Intent intent = new Intent(this, RouteListActivity.class);
            intent.putExtra("net.zalsatia.imbus.application.title", getString(R.string.trams));
            intent.putExtra("net.zalsatia.imbus.application.routeCategory", "tram");

            startActivity(intent);
        }
        else
        if (2 == position)
        {
            analytics.logMainActivityListItemSelected("night-bus");
            Intent intent = new Intent(this, RouteListActivity.class);
            intent.putExtra("net.zalsatia.imbus.application.title", getString(R.string.night_buses));
            intent.putExtra("net.zalsatia.imbus.application.routeCategory", "night-bus");

            startActivity(intent);
        }
        else
        if (3 == position)
        {
            analytics.logMainActivityListItemSelected("nodes");
            Intent intent = new Intent(this, NodeListActivity.class);
            startActivity(intent);
        }
        else
        if (4 == position)
        {
            analytics.logMainActivityListItemSelected("favourites");
            Intent intent = new Intent(this, FavouritesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handled items return true; any other item falls through to the superclass.
        if (itemId == R.id.menu_item_preferences) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        else if (itemId == R.id.menu_item_info) {
            startActivity(new Intent(this, InformationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ImbusLog.d(this, "onServiceConnected()");
        // The service must return this binder type, or the cast throws.
        binder = (SmartTimetableUpdateServiceBinder)iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ImbusLog.d(this, "onServiceDisconnected()");
        // Clearing the binder lets the next onResume bind again.
        binder = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(NO_TIMETABLE_DIALOG_SHOWN_STATE_KEY, stateNoTimetableDialogShown);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case CONFIRM_TIMETABLE_DOWNLOAD_DIALOG_ID:
                return createConfirmTimetableDownloadDialog();
        }

        return null;
    }

    @Override
    public void onDownloadTimetableFinished(boolean success) {
        // The warning and list state come from the file on disk, not from the success flag.
        updateNoTimetableWarningView(!timetableFileManager.isTimetableAvailable());

        ImbusSharedPreferences prefs = new ImbusSharedPreferences(this);
        long ts = System.currentTimeMillis();
        // The timestamp is recorded whether or not the download succeeded, so a failed download
        // also postpones the next auto update by one interval.
        prefs.setLastAutoUpdateTimestamp(ts);
        ImbusLog.d(this, String.format("setLastAutoUpdateTimestamp(%d)", ts));

        if (analytics != null) {
            // Only the timetable's file name is logged, and nothing is logged when the path is
            // null.
            String path = timetableFileManager.getTimetableFile();

            if (path != null) {
                String timetableFile = Path.getFileName(path);
                analytics.logTimetableUpdated(timetableFile);
            }
        }

        updateListViewState();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Registered with the download handler in downloadTimetable, so cancelling its dialog
        // aborts the download and waits for the thread before the dialog closes and the views
        // refresh.
        try {
            ImbusLog.d(this, "onCancel(): Aborting download (if any)...");
            abortDownload();
            waitForDownloadThreadEnd();
        }
        catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
        }
        finally {
            // Runs even if aborting or waiting fails.
            dialog.dismiss();
            updateListViewState();
            updateNoTimetableWarningView();
        }
    }

    private Dialog createConfirmTimetableDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.confirm_first_timetable_download_title);
        builder.setMessage(R.string.confirm_first_timetable_download_message);
        // Not cancellable, so the user must choose yes or no to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Errors from starting the download are only logged.
                try {
                    dialogInterface.dismiss();
                    downloadTimetable();
                }
                catch (Exception e) {
                    ImbusLog.e(this, e.getLocalizedMessage(), e);
                }
            }
        });

        MainActivity activity = this;

        // Declining leaves the list disabled and shows the warning if no timetable exists.
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
            activity.updateNoTimetableWarningView(!activity.timetableFileManager.isTimetableAvailable());
        });

        return builder.create();
    }

    private void downloadTimetable() throws InterruptedException, IOException {
        DownloadTimetableMessageHandler messageHandler = new DownloadTimetableMessageHandler(this);
        messageHandler.setOnDownloadTimetableFinishedListener(this);
        messageHandler.setOnDialogCancelListener(this);

        // Any earlier download thread is joined for up to 5 seconds before a new one is started.
        waitForDownloadThreadEnd();

        // The runnable is replaced under the lock because abortDownload reads it from the pause
        // and cancel paths.
        synchronized (downloadTimetableRunnableSync) {
            downloadTimetableRunnable =
                    new DownloadTimetableRunnable(this, settings, messageHandler);
        }

        downloadThread = new Thread(downloadTimetableRunnable);
        // Low priority lets the download yield the CPU to the UI thread.
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();
    }

    /**
     * Only signals the runnable; callers join the thread separately with waitForDownloadThreadEnd.
     */
    private void abortDownload() {
        synchronized (downloadTimetableRunnableSync) {
            if (downloadTimetableRunnable != null)
                downloadTimetableRunnable.abort();
        }
    }

    private void waitForDownloadThreadEnd() throws InterruptedException {
        if (downloadThread != null) {
            try {
                ImbusLog.d(this, "waitForDownloadThreadEnd(): Blocks the download thread until it finishes its execution.");

                long now = System.currentTimeMillis();

                // Waits at most 5000 ms and returns normally either way, without reporting whether
                // the thread ended.
                downloadThread.join(5000);

                long elapsed = System.currentTimeMillis() - now;
                ImbusLog.d(this, String.format("waitForDownloadThreadEnd(): Download thread successfully unblocked in %d ms", elapsed));
            } finally {
                // Cleared even if join is interrupted, so later calls return at once.
                downloadThread = null;
            }
        }
    }

    private void updateNoTimetableWarningView() {
        // Shows the warning exactly when no timetable file is available.
        updateNoTimetableWarningView(!timetableFileManager.isTimetableAvailable());
    }

    private void updateNoTimetableWarningView(boolean visible) {
        LinearLayout view = (LinearLayout) findViewById(R.id.linearLayoutNoTimetableWarning);
        // GONE rather than INVISIBLE, so the hidden warning takes no space in the layout.
        if (visible) {
            view.setVisibility(LinearLayout.VISIBLE);
        } else {
            view.setVisibility(LinearLayout.GONE);
        }
    }

    private void updateListViewState() {
        boolean timetableAvailable = timetableFileManager.isTimetableAvailable();
        adapter.setEnabled(timetableAvailable);
        // notifyDataSetChanged makes the list redraw its rows with the new colour and
        // clickability.
        adapter.notifyDataSetChanged();
    }
}
