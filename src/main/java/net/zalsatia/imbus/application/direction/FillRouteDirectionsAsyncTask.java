/*
 * Loads, on a background thread, the node timetables of every route direction in adapterMap and
 * swaps them into each direction's list adapter. It then builds the day-category spinner choices
 * from all of their departures and picks which one to select. onPreExecute shows progress,
 * doInBackground fills each adapter in turn and then calls fillDayCategories, which reads the
 * items gathered in loadedItems, and onPostExecute hides progress and applies the chosen spinner
 * index. List contents are changed through uiHandler posts, each followed by publishProgress, so
 * onProgressUpdate can call notifyDataSetChanged on the UI thread. The storage is closed when the
 * background work ends.
 */
package net.zalsatia.imbus.application.direction;

import android.os.AsyncTask;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.zalsatia.imbus.application.DayCategorySpinnerAdapter;
import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriod;
import net.zalsatia.smarttimetable2.model.DayCategoryUtils;
import net.zalsatia.smarttimetable2.model.DayTimetableUtils;
import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

/**
 * Progress values are the adapters whose data changed; the result carries only the spinner
 * position to select.
 */
public class FillRouteDirectionsAsyncTask extends AsyncTask<FillRouteDirectionsAsyncTask.Params, BaseAdapter, FillRouteDirectionsAsyncTask.Result> {

    private SQLiteStorage storage;
    private Map<String, NodeTimetableItemAdapter> adapterMap;
    private DayCategorySpinnerAdapter spinnerAdapter;
    private Spinner dayCategorySpinner;
    private Handler uiHandler;
    private IndeterminateProgress progress;
    private ImbusAnalytics analytics;
    /**
     * Collects the items of every direction filled so far; it is written on the background thread
     * and read by fillDayCategories only after all directions are loaded.
     */
    private final List<NodeTimetableItem> loadedItems = new ArrayList<>();

    /**
     * Each dependency is kept as given; the task takes over the storage, which doInBackground
     * closes, so the caller must not rely on it staying open afterwards.
     */
    public FillRouteDirectionsAsyncTask(
            SQLiteStorage storage,
            Map<String, NodeTimetableItemAdapter> adapterMap,
            DayCategorySpinnerAdapter spinnerAdapter,
            Spinner dayCategorySpinner,
            Handler uiHandler,
            IndeterminateProgress progress,
            ImbusAnalytics analytics)
    {
        this.storage = storage;
        this.adapterMap = adapterMap;
        this.spinnerAdapter = spinnerAdapter;
        this.dayCategorySpinner = dayCategorySpinner;
        this.uiHandler = uiHandler;
        this.progress = progress;
        this.analytics = analytics;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progress != null)
            progress.setIndeterminateProgressVisibility(true, true);
    }

    @Override
    protected Result doInBackground(Params... paramArray) {
        ImbusLog.d(this, "doInBackground()");
        Result result = new Result();
        Trace trace = null;
        try{
            try{
                // The trace is started inside the try so that, once started, the finally block
                // stops it even on cancellation or failure.
                trace = analytics.startFillRouteDirectionsTrace();
                for (String key : adapterMap.keySet()) {
                    // Cancellation is checked before each direction, so a cancelled task stops
                    // between directions; returning null here still runs the finally block.
                    if (isCancelled()) return null;
                    fillAdapter(adapterMap.get(key), key);
                }
                if (isCancelled()) return null;
                // Only the first Params is used; with none, params is null and fillDayCategories
                // leaves the index at -1.
                Params params = paramArray != null && paramArray.length > 0 ? paramArray[0] : null;
                fillDayCategories(params, result);
            }
            finally {
                // the storage is released here whether the task completed, was cancelled or failed
                if (trace != null)
                    trace.stop();
                if (storage != null)
                    storage.close();
            }
        }
        catch (Exception exception){
            ImbusLog.e(this, String.format("FillRouteDirectionsAsyncTask.doBackground() exception: %s",
                    exception.getMessage()), exception);
        }
        ImbusLog.d(this, "doInBackground() finished");
        return result;
    }

    @Override
    protected void onProgressUpdate(BaseAdapter... adapters) {
        ImbusLog.d(this, "onProgressUpdate()");
        // Each published adapter is refreshed here on the UI thread; null entries are skipped.
        for (BaseAdapter adapter : adapters) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        super.onProgressUpdate(adapters);
    }

    @Override
    protected void onPostExecute(FillRouteDirectionsAsyncTask.Result result) {
        ImbusLog.d(this, "onPostExecute()");
        if (progress != null)
            progress.setIndeterminateProgressVisibility(false, false);
        // A null result is tolerated; the index chosen in the background is applied with
        // animation.
        if (result != null && dayCategorySpinner != null){
            dayCategorySpinner.setSelection(result.getDayCategoryIndex(), true);
        }
    }

    private void fillAdapter(NodeTimetableItemAdapter adapter, String directionId) throws StorageException {

        // The items are built in the background before the UI list is touched, so the UI thread
        // only swaps the contents.
        List<NodeTimetableItem> directionItems = createDirectionItems(directionId);
        loadedItems.addAll(directionItems);

        // the adapter's items change on the UI thread, which shows them
        uiHandler.post(() -> {
            // Locking adapterMap makes the clear-and-add one step with respect to any other code
            // that synchronizes on the same map.
            synchronized (adapterMap) {
                adapter.getItems().clear();
                adapter.getItems().addAll(directionItems);
            }
        });
        // The refresh is queued after the post above; when uiHandler uses the main looper, the new
        // items are already in the list when notifyDataSetChanged runs.
        publishProgress(adapter);
    }

    private List<NodeTimetableItem> createDirectionItems(String directionId) throws StorageException {
        // Each NodeTimetable of the direction becomes one item, in the order the storage returns
        // them; departure times are left unset here.
        List<NodeTimetable> nodeTimetables = storage.getNodeTimetables().findByDirectionId(directionId);
        List<NodeTimetableItem> directionItems = new ArrayList<NodeTimetableItem>(nodeTimetables.size());
        for (NodeTimetable nodeTimetable : nodeTimetables) {
            directionItems.add(new NodeTimetableItem(nodeTimetable));
        }
        return directionItems;
    }

    private void fillDayCategories(Params params, Result result) throws StorageException {
        // Departures from all loaded directions are pooled so the distinct day categories cover
        // every direction; 550 is only the list's initial capacity.
        ArrayList departures = new ArrayList<>(550);

        for (NodeTimetableItem item : loadedItems) {
            Collections.addAll(departures, item.getNodeTimetable().getDepartures());
        }

        List<DayCategory> targetCategories = new ArrayList<>();
        DayTimetableUtils.addDistinctDayCategories(departures, targetCategories);
        // The ids are taken before the null entry is inserted, so the period lookup sees only real
        // categories.
        String [] categoryIds = DayCategoryUtils.getDayCategoryIds(targetCategories);
        String selectedDayCategoryId = null;
        // A null entry at position 0 gives the spinner a first choice with no category, shifting
        // every real category up by one; for example, categories A and B become [null, A, B].
        targetCategories.add(0, null);

        // Finds the period covering the current time among these categories; it may be null, and
        // then auto-selection picks no id.
        DayCategoryPeriod dayCategoryPeriod = storage.getDayCategoryPeriods().find(DateTime.now(), categoryIds, true);

        // The spinner's list is replaced on the UI thread and then refreshed through
        // publishProgress, in the same way as in fillAdapter.
        uiHandler.post(() -> {
            spinnerAdapter.getItems().clear();
            spinnerAdapter.getItems().addAll(targetCategories);
        });
        publishProgress(spinnerAdapter);

        // Without params the index stays -1. With params, the id comes from the current period
        // when auto-selection is on, otherwise from params, and a negative index falls back to 0,
        // the leading null entry; with [null, A, B] and B selected, indexOf yields 2.
        int index = -1;
        if (params != null) {
            if (params.isAutoSelectDayCategoryId())
                selectedDayCategoryId = dayCategoryPeriod == null ? null : dayCategoryPeriod.getDayCategoryId();
            else
                selectedDayCategoryId = params.getDayCategoryId();
            index = DayCategoryUtils.indexOf(targetCategories, selectedDayCategoryId);
            if (index < 0) index = 0;
        }
        result.setDayCategoryIndex(index);
    }

    /**
     * Carries the spinner position chosen in the background to onPostExecute; it is 0 until set.
     */
    public static class Result{
        private int dayCategoryIndex;

        public int getDayCategoryIndex() {
            return dayCategoryIndex;
        }

        public void setDayCategoryIndex(int dayCategoryIndex) {
            this.dayCategoryIndex = dayCategoryIndex;
        }
    }

    /**
     * Chooses how the day category is selected: when autoSelectDayCategoryId is true,
     * dayCategoryId is ignored and the category of the current period is used.
     */
    public static class Params{
        private boolean autoSelectDayCategoryId;
        private String dayCategoryId;

        public Params(boolean autoSelectDayCategoryId, String dayCategoryId) {
            this.autoSelectDayCategoryId = autoSelectDayCategoryId;
            this.dayCategoryId = dayCategoryId;
        }

        public boolean isAutoSelectDayCategoryId() {
            return autoSelectDayCategoryId;
        }

        public void setAutoSelectDayCategoryId(boolean autoSelectDayCategoryId) {
            this.autoSelectDayCategoryId = autoSelectDayCategoryId;
        }

        public String getDayCategoryId() {
            return dayCategoryId;
        }

        public void setDayCategoryId(String dayCategoryId) {
            this.dayCategoryId = dayCategoryId;
        }
    }
}
