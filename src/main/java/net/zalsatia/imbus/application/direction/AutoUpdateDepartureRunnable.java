/*
 * Worker loop that keeps the next departure time of every timetable item current. run opens the
 * storage and then repeats a pass every five seconds. Each pass finds the selected day category's
 * periods for the next 24 hours and takes the last of the longest consistent ones. It then
 * recomputes each item's departure in every adapter of the shared map and posts a refresh for each
 * adapter to the UI handler. Other threads may swap the map or the category, request an early
 * pass, or abort; the storage is closed when the loop ends.
 */
package net.zalsatia.imbus.application.direction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.runnable.NotifyDataSetChangedRunnable;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriod;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriodUtils;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.DayTimetableUtils;
import net.zalsatia.smarttimetable2.model.DepartureScheduler;
import net.zalsatia.smarttimetable2.model.Storage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;

public class AutoUpdateDepartureRunnable implements Runnable {

    private Context context;

    private Storage storage;

    /**
     * May be null, and is null when created by the service; while it is null, passes skip all
     * adapter work.
     */
    private Map<String, NodeTimetableItemAdapter> adapterMap;

    private Handler uiHandler;

    private String selectedDayCategoryId;

    /**
     * Both flags are volatile because other threads write them while this loop reads them.
     */
    private volatile boolean abort;

    private volatile boolean forceUpdate;

    public AutoUpdateDepartureRunnable(Context context, Storage storage, Map<String, NodeTimetableItemAdapter> adapterMap, Handler uiHandler) {
        ImbusLog.d(this, "AutoUpdateDepartureRunnable.ctor()");

        if(storage == null) {
            throw new NullPointerException("Argument 'storage' must be not null");
        }

        this.context = context;

        this.storage = storage;

        this.adapterMap = adapterMap;

        this.uiHandler = uiHandler;
    }

    @Override
    public void run() {
        ImbusLog.d(this, "AutoUpdateDepartureRunnable.run()");

        // Clearing both flags here means only requests made after run starts have any effect.
        forceUpdate = false;

        abort = false;

        DepartureScheduler departureScheduler = new DepartureScheduler();

        try {
            // If opening fails, no pass runs, but the finally block still attempts to close the
            // storage.
            if(!openStorage()) {
                return;
            }

            while (true) {
                if (abort) {
                    break;
                }

                DateTime dateNow = DateTime.now();
                DateTime sinceDate = dateNow;
                DateTime toDate = sinceDate.addDays(1);

                // Read once into a local, so a category change takes effect on the next pass and a
                // pass never mixes two categories.
                String dayCategoryId = selectedDayCategoryId;

                // The result's length is read directly, so this call must return an array even
                // when given null, which happens when no category is selected or the storage
                // fails.
                DayCategoryPeriod[] dayCategoryPeriods = DayCategoryPeriodUtils.getLongestConsistentPeriods(
                        findDayCategoryPeriods(sinceDate, toDate, dayCategoryId));

                DayCategoryPeriod currentDayCategoryPeriod;
                if (dayCategoryPeriods.length > 0) {
                    currentDayCategoryPeriod = dayCategoryPeriods[dayCategoryPeriods.length - 1];
                } else {
                    currentDayCategoryPeriod = null;
                }

                DateTime currentPeriodEndDate;

                if(currentDayCategoryPeriod != null) {
                    // The period end is capped at the window end: for example, a period ending
                    // three days from now is cut to now plus one day.
                    currentPeriodEndDate = calculatePeriodEnd(toDate, currentDayCategoryPeriod.getTo());
                } else {
                    currentPeriodEndDate = null;
                }

                if (adapterMap != null) {
                    // Holds the map's monitor for the whole pass; refreshes are only posted here,
                    // not run, while the lock is held.
                    synchronized (adapterMap) {
                        Set<String> keySet = adapterMap.keySet();

                        for(String key : keySet) {
                            NodeTimetableItemAdapter adapter = adapterMap.get(key);

                            List<NodeTimetableItem> adapterItems = adapter.getItems();

                            ImbusLog.d(this, String.format(Locale.getDefault(), "[\"%s\"] adapter.items: %d", key, adapterItems.size()));

                            for (NodeTimetableItem item : adapterItems) {
                                TimetableDateTime departureDateTime = null;

                                DayTimetable[] dayTimetables = item.getNodeTimetable().getDepartures();
                                DayTimetable nodeDayTimetable = null;
                                String nodeDayCategoryId = null;

                                // First attempt: use the current period's category and this node's
                                // timetable for it, and search departures from now up to the
                                // capped period end.
                                if ((currentPeriodEndDate != null)) {
                                    nodeDayCategoryId = currentDayCategoryPeriod.getDayCategoryId();
                                    nodeDayTimetable = DayTimetableUtils.findDayTimetable(dayTimetables, nodeDayCategoryId);

                                    if (nodeDayTimetable != null) {
                                        departureDateTime = departureScheduler.findDeparture(dateNow, currentPeriodEndDate, nodeDayTimetable.getTimeList());
                                    }
                                }

                                // Fallback when nothing was found and the selected category
                                // differs from the one just tried, for example when no period
                                // exists and nodeDayCategoryId stayed null. It asks the scheduler
                                // again by category id over all of the node's day timetables.
                                if (departureDateTime == null && dayCategoryId != null && !TextUtils.equals(nodeDayCategoryId, dayCategoryId)) {
                                    departureDateTime = departureScheduler.findDeparture(dateNow, dayCategoryId, dayTimetables);
                                }

                                // Writes the departure back only when it differs from the item's
                                // current value.
                                if (!TimetableDateTime.equals(item.getDepartureDateTime(), departureDateTime)) {
                                    item.setDepartureDateTime(departureDateTime);
                                }
                            }

                            // Posted once per adapter, even when no item changed, so the notify
                            // runs on the handler's thread and not on this worker.
                            uiHandler.post(new NotifyDataSetChangedRunnable(adapter));
                        }
                    }
                }

                // True only on abort or interruption. A force-update request ends the wait early,
                // but the loop continues.
                if (sleep(5000)) {
                    break;
                }
            }
        } finally {
            ImbusLog.d(this, "AutoUpdateDepartureRunnable.run() execution has finished.");

            // Runs on every exit path, including a failed open.
            closeStorage();
        }
    }

    public void setAdapterMap(Map<String, NodeTimetableItemAdapter> value) {
        adapterMap = value;
    }

    public Map<String, NodeTimetableItemAdapter> getAdapterMap() {
        return adapterMap;
    }
    
    public void setSelectedDayCategoryId(String selectedDayCategoryId) {
        this.selectedDayCategoryId = selectedDayCategoryId;
    }

    public String getSelectedDayCategoryId() {
        return selectedDayCategoryId;
    }

    /**
     * The flag stays set until the next sleep checks it, so a request made during a pass shortens
     * the following wait to about 500 ms.
     */
    public void forceUpdate() {
        forceUpdate = true;
    }
    
    public void abort() {
        abort = true;
    }
    
    /**
     * Returns the storage's periods of the given category that intersect the window. It returns
     * null when no category is selected or when the storage throws, in which case the error is
     * logged.
     */
    private DayCategoryPeriod[] findDayCategoryPeriods(DateTime since, DateTime to, String dayCategoryId) {
        if(dayCategoryId != null) {
            try {
                return storage.getDayCategoryPeriods().findByIntersect(since, to, new String[] { dayCategoryId }, true);
            } catch (StorageException e) {
                ImbusLog.e(this, e.getLocalizedMessage(), e);
            }
        }
        
        return null;
    }
    
    private boolean openStorage() {
        try {
            storage.open();
            return true;
            
        } catch(Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
        }

        return false;
    }
    
    private boolean closeStorage() {
        try {
            if(storage != null) {
                storage.close();
            }

            return true;
            
        } catch(Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
        }

        return false;
    }

    /**
     * Returns the earlier of the two dates, periodEndDate when they are equal, and null when
     * sinceDate is null.
     */
    private static DateTime calculatePeriodEnd(DateTime sinceDate, DateTime periodEndDate) {
        DateTime result = null;

        if(sinceDate != null) {
            if(sinceDate.compareTo(periodEndDate) >= 0) {
                result = periodEndDate;
            } else {
                result = sinceDate;
            }
        }

        return result;
    }

    /**
     * Waits in 500 ms slices, so 5000 ms is ten slices. A pending forceUpdate is consumed and ends
     * the wait with false, while abort or an interrupt ends it with true. A flag set beforehand is
     * seen only after the first slice.
     */
    private boolean sleep(long milliseconds) {
        boolean interrupted = false;

        try {
            for(int i = 0; i < milliseconds / 500; i++) {
                Thread.sleep(500);

                if(forceUpdate) {
                    forceUpdate = false;
                    break;
                }

                if (abort) {
                    interrupted = true;
                    break;
                }
            }
            
        } catch (InterruptedException e) {
            interrupted = true;
        }
        
        return interrupted;
    }
}
