/*
 * Shows, for one stop label passed in the intent extras, a list of routes serving it and their
 * directions with next departures, and lets the user open a route or a direction timetable.
 * onCreate builds the adapter, the progress manager and a storage on the current timetable file,
 * then starts a low-priority thread running NodeRouteDirectionAutoUpdateRunnable, which rebuilds
 * rows in a loop and posts them back through a Handler made on the UI thread. onDestroy asks that
 * runnable to abort and joins its thread before releasing the ad view.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.ad.AdViewManager;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.nodetimetable.NodeTimetableActivity;
import net.zalsatia.imbus.application.viewmodel.IndeterminateProgressManager;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

public class NodeRouteDirectionActivity extends AppCompatActivity implements IndeterminateProgress {
    /**
     * Extra keys shared by startActivity, which writes them, and onCreate, which reads them back.
     */
    public final static String EXTRA_NODE_LABEL_ID = "net.zalsatia.imbus.application.nodeLabelId";
    public final static String EXTRA_NODE_LABEL_TEXT = "net.zalsatia.imbus.application.nodeLabelText";
    private IndeterminateProgressManager indeterminateProgressManager;
    private NodeRouteDirectionAdapter adapter;
    private ListView listView;
    private NodeRouteDirectionAutoUpdateRunnable autoUpdateRunnable;
    private Thread thread;
    private Thread autoUpdateThread;
    private ImbusSettings settings;
    private String nodeLabelId;
    private String nodeLabelText;
    private AdViewManager adViewManager;


    /**
     * Only the context is checked; the label id and text go into the intent as given, so null
     * values arrive in onCreate as null.
     */
    public static void startActivity(Context context, String nodeLabelId, String nodeLabelText) {
        if (context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }
        final Intent intent = new Intent(context, NodeRouteDirectionActivity.class);

        intent.putExtra(EXTRA_NODE_LABEL_ID, nodeLabelId);
        intent.putExtra(EXTRA_NODE_LABEL_TEXT, nodeLabelText);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        settings = new ImbusSettings(this);
        setContentView(R.layout.node_route_direction_activity);
        Intent intent = this.getIntent();

        // getExtras() is used without a check, so the activity expects to be started through
        // startActivity, which always puts both extras.
        nodeLabelId = intent.getExtras().getString(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_ID);
        nodeLabelText = intent.getExtras().getString(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_TEXT);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(nodeLabelText);
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE |
                ActionBar.DISPLAY_HOME_AS_UP
            );
        }
        // Created on the UI thread, so everything the worker posts to it runs on the main looper,
        // where the adapter and views may be touched.
        final Handler uiHandler = new Handler();
        adViewManager = new AdViewManager(this, R.id.adView);
        adViewManager.tryLoad();

        // Any failure here is only logged: the screen stays up, but no list wiring may exist and
        // no update thread is started.
        try {
            String timetableDirectory = settings.getTimetableDirectory();
            String timetableFile = (new SmartTimetableFileManager(timetableDirectory)).getTimetableFile();
            adapter = new NodeRouteDirectionAdapter(this);
            listView = findViewById(R.id.ListViewNodeRouteDirection);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this::onListItemClick);
            View indeterminateProgressView = findViewById(R.id.layoutIndeterminateProgress);
            // The manager switches between the list and the progress layout; the worker reaches it
            // through setIndeterminateProgressVisibility below.
            indeterminateProgressManager = new IndeterminateProgressManager(this, listView, indeterminateProgressView);

            SQLiteStorage storage = new SQLiteStorage(this, timetableFile);
            // The activity is passed twice: once as the Activity used for strings and error
            // dialogs, once as the IndeterminateProgress target.
            autoUpdateRunnable = new NodeRouteDirectionAutoUpdateRunnable(this, storage, adapter, uiHandler, nodeLabelId, this);
            autoUpdateThread = new Thread(autoUpdateRunnable);
            // Minimum priority keeps the polling from competing with the UI thread.
            autoUpdateThread.setPriority(Thread.MIN_PRIORITY);
            autoUpdateThread.start();
        }
        catch (Exception e) {
            ImbusLog.e(this, e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adViewManager.resume();
    }

    @Override
    protected void onPause() {
        adViewManager.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            try {
                thread.join();
            }
            catch (InterruptedException e) {
                ImbusLog.e(this, "onDestroy() exception", e);
            }
        }
        // abort must come before join, since the worker only leaves its loop when it sees the
        // flag, after finishing the current update or after at most one 500 ms sleep slice. join
        // therefore blocks the main thread for that long, and the worker closes the storage before
        // join returns.
        if (autoUpdateThread != null) {
            try {
                if (autoUpdateRunnable != null) {
                    autoUpdateRunnable.abort();
                }
                autoUpdateThread.join();
            }
            catch (InterruptedException e) {
                ImbusLog.e(this, "onDestroy() exception", e);
            }
        }
        adViewManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void setIndeterminateProgressVisibility(boolean visible, boolean animate) {
        indeterminateProgressManager.setIndeterminateProgressVisibility(visible, animate);
    }

    /**
     * The row type picks the target: a route header opens that route's directions, and a direction
     * row opens the stop timetable with the direction row id, route title, direction title, node
     * id and this screen's label text.
     */
    private void onListItemClick(AdapterView<?> l, View view, int position, long id) {
        NodeRouteDirectionViewRow item = (NodeRouteDirectionViewRow) adapter.getItem(position);
        NodeRouteDirectionViewRowType rowType = item.getRowType();
        Route route = item.getRoute();

        if (NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_ROUTE == rowType) {
            RouteDirectionsActivity.startActivity(this, route.getId(), route.getTitle());
        }
        else if (NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_DIRECTION == rowType) {
            NodeTimetableViewRow nodeTimetableViewRow = item.getNodeTimetableViewRow();
            NodeTimetableActivity.startActivity(this,
                nodeTimetableViewRow.getId(),
                route.getTitle(),
                nodeTimetableViewRow.getRouteDirectionTitle(),
                nodeTimetableViewRow.getNodeId(),
                this.nodeLabelText);
        }
    }
}
