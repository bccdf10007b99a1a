/*
 * Background loop that keeps one stop's route and direction rows current. It opens the storage,
 * shows progress and an empty list, then about every five seconds reloads the route-to-directions
 * map for the node label, builds rows, computes each direction's next departure and posts the new
 * list to the UI thread. abort() or an interrupt ends the loop, and forceUpdate() shortens the
 * wait. Any other exception ends it with an alert dialog, and the storage is closed on every exit
 * path.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.model.DepartureDateTime;
import net.zalsatia.imbus.application.runnable.SetIndeterminateProgressVisibilityRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriod;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriodUtils;
import net.zalsatia.smarttimetable2.model.DayCategoryUtils;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.DayTimetableUtils;
import net.zalsatia.smarttimetable2.model.DepartureScheduler;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.Storage;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;

public class NodeRouteDirectionAutoUpdateRunnable implements Runnable {
    /**
     * Both flags are written by the UI thread and read by the worker between sleep slices, hence
     * volatile.
     */
    private volatile boolean abort;
    private volatile boolean forceUpdate;
    private Activity activity;
    private String nodeLabelId;
    private IndeterminateProgress progress;
    /**
     * Reused for every pass; its build clears the target list first.
     */
    private NodeRouteDirectionViewRowListBuilder builder;
    private final NodeRouteDirectionAdapter adapter;
    private Handler uiHandler;
    private Storage storage;

    public NodeRouteDirectionAutoUpdateRunnable(
            Activity activity,
            Storage storage,
            NodeRouteDirectionAdapter adapter,
            Handler uiHandler,
            String nodeLabelId,
            IndeterminateProgress progress) {
        if (storage == null) {
            throw new NullPointerException("Argument 'storage' must be not null");
        }
        this.activity = activity;
        this.storage = storage;
        this.adapter = adapter;
        this.uiHandler = uiHandler;
        this.nodeLabelId = nodeLabelId;
        this.progress = progress;
        this.builder = new NodeRouteDirectionViewRowListBuilder();
    }

    @Override
    public void run() {
        boolean firstTry;

        this.forceUpdate = false;
        this.abort = false;
        DepartureScheduler departureScheduler = new DepartureScheduler();

        try {
            // If the storage cannot open, the failure is only logged and run returns without
            // progress or dialog; closeStorage still runs in the finally.
            if (!this.openStorage()) {
                return;
            }
            firstTry = true;
            this.uiHandler.post(new SetIndeterminateProgressVisibilityRunnable(this.progress, true, true));
            this.uiHandler.post(new NodeRouteDirectionAdapterSetItemsRunnable(this.adapter, new ArrayList<NodeRouteDirectionViewRow>(), true));
            while (!this.abort) {
                try {
                    // A new list each pass, so building never alters the list the adapter is
                    // currently showing.
                    List<NodeRouteDirectionViewRow> items = new ArrayList<NodeRouteDirectionViewRow>(128);
                    // The search window runs from now to the same time one day later; route
                    // validity below uses a second now() taken a moment later.
                    DateTime lookupDateTimeFrom = DateTime.now();
                    DateTime lookupDateTimeTo = lookupDateTimeFrom.addDays(1);

                    Map<Route, List<NodeTimetableViewRow>> nodeRouteMap = this.storage.getNodeRouteDirectionView().findByNodeLabelId(this.nodeLabelId);
                    // The rows are built and given departures while holding the adapter's monitor.
                    synchronized (this.adapter) {
                        this.builder.build(nodeRouteMap, DateTime.now(), items);
                        for (NodeRouteDirectionViewRow item : items) {
                            if (NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_DIRECTION == item.getRowType()) {
                                DayTimetable[] dayTimetables = item.getNodeTimetableViewRow().getDepartures();
                                // Only day categories this direction has timetables for are
                                // considered when looking up calendar periods.
                                String[] dayCategoryIds = DayCategoryUtils.getDayCategoryIds(DayTimetableUtils.getDistinctDayCategories(dayTimetables));
                                TimetableDateTime departureDateTime = null;
                                String lookupDayCategoryId;
                                String periodDayCategoryId = null;

                                try {
                                    // Finds the period covering now among those categories; a
                                    // storage error is logged and treated as no category.
                                    DayCategoryPeriod lookupDayCategoryPeriod = this.storage.getDayCategoryPeriods().find(lookupDateTimeFrom, dayCategoryIds, true);
                                    lookupDayCategoryId = lookupDayCategoryPeriod != null ? lookupDayCategoryPeriod.getDayCategoryId() : null;
                                }
                                catch (Exception e1) {
                                    ImbusLog.e(this, e1.getMessage(), e1);
                                    lookupDayCategoryId = null;
                                }
                                // Periods of that same category that intersect the one-day window;
                                // the last of the longest consistent runs is taken as the current
                                // one.
                                DayCategoryPeriod[] dayCategoryPeriods = this.findDayCategoryPeriods(lookupDayCategoryId, lookupDateTimeFrom, lookupDateTimeTo);
                                DayCategoryPeriod[] consistentPeriods = DayCategoryPeriodUtils.getLongestConsistentPeriods(dayCategoryPeriods);
                                DayCategoryPeriod currentPeriod = consistentPeriods.length > 0 ? consistentPeriods[consistentPeriods.length - 1] : null;
                                // The period end is clipped to the window: with the window ending
                                // tomorrow 10:00, a period ending tonight 23:59 keeps 23:59, while
                                // one ending in three days becomes tomorrow 10:00.
                                DateTime lookupPeriodEnd = currentPeriod != null
                                        ? calculatePeriodEnd(lookupDateTimeTo, currentPeriod.getTo())
                                        : null;
                                if (lookupPeriodEnd != null) {
                                    periodDayCategoryId = currentPeriod.getDayCategoryId();
                                    DayTimetable dayTimetable = DayTimetableUtils.findDayTimetable(dayTimetables, periodDayCategoryId);
                                    if (dayTimetable != null) {
                                        departureDateTime = departureScheduler.findDeparture(lookupDateTimeFrom, lookupPeriodEnd, dayTimetable.getTimeList());
                                    }
                                }
                                // Fallback when the period search found nothing: search by the
                                // category valid now across all this direction's day timetables.
                                // With no current period, periodDayCategoryId is null, so this
                                // runs whenever a lookup category exists.
                                if ((departureDateTime == null) && (lookupDayCategoryId != null) && !TextUtils.equals(periodDayCategoryId, lookupDayCategoryId)) {
                                    departureDateTime = departureScheduler.findDeparture(lookupDateTimeFrom, lookupDayCategoryId, dayTimetables);
                                }
                                // Every direction row gets a wrapper, even when no departure was
                                // found, so the adapter always has one to format.
                                item.setDepartureDateTime(new DepartureDateTime(departureDateTime, true));
                            }
                        }
                    }
                    this.uiHandler.post(new NodeRouteDirectionAdapterSetItemsRunnable(this.adapter, items, true));
                }
                finally {
                    // Runs on success and on failure, so progress is hidden after the first pass
                    // either way and never shown again.
                    if (firstTry) {
                        // Hide the progress after the first update only.
                        firstTry = false;
                        this.uiHandler.post(new SetIndeterminateProgressVisibilityRunnable(this.progress, false, false));
                    }
                }

                // true means abort or interrupt; false means the wait ran out or forceUpdate cut
                // it short, and the next pass starts.
                if (this.sleep(5000)) {
                    break;
                }
            }
        }
        catch (Exception e) {
            ImbusLog.e(this, e.getMessage(), e);

            // An exception escaping a pass ends the loop for good; the user sees the localized
            // message inside the list error text.
            String errorMessage = String.format(activity.getString(R.string.could_not_show_the_list), e.getLocalizedMessage());
            this.uiHandler.post(new ShowAlertDialogRunnable(this.activity,
                this.activity.getString(R.string.error_title),
                errorMessage));
        }
        finally {
            this.closeStorage();
        }
    }

    public void forceUpdate() {
        this.forceUpdate = true;
    }

    public void abort() {
        this.abort = true;
    }

    /**
     * Returns null when there is no category or the storage query fails, and that result goes
     * straight to getLongestConsistentPeriods.
     */
    private DayCategoryPeriod[] findDayCategoryPeriods(String dayCategoryId, DateTime from, DateTime to) {
        DayCategoryPeriod[] periods = null;

        if (dayCategoryId != null) {
            try {
                periods = this.storage.getDayCategoryPeriods().findByIntersect(from, to, new String[]{dayCategoryId}, true);
            }
            catch (StorageException e) {
                ImbusLog.e(this, e.getLocalizedMessage(), e);
            }
        }
        return periods;
    }

    /**
     * Returns the earlier of the two times: a constraint at or after periodEnd yields periodEnd,
     * otherwise the constraint; a null constraint yields null.
     */
    private static DateTime calculatePeriodEnd(DateTime constraint, DateTime periodEnd) {
        DateTime newPeriodEnd = null;

        if (constraint != null) {
            newPeriodEnd = constraint.compareTo(periodEnd) >= 0
                    ? periodEnd
                    : constraint;
        }
        return newPeriodEnd;
    }

    private boolean openStorage() {
        try {
            this.storage.open();
            return true;
        }
        catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
            return false;
        }
    }

    private boolean closeStorage() {
        try {
            if (this.storage != null) {
                this.storage.close();
            }
            return true;
        }
        catch (Exception e) {
            ImbusLog.e(this, e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Sleeps in 500 ms slices so the flags are seen within half a second: 5000 ms gives 10 slices,
     * 1200 ms gives 2 slices (1000 ms), and under 500 ms it returns false at once. A force request
     * is checked first and returns false, but the loop's own abort check then still ends the loop.
     */
    private boolean sleep(long millis) {
        try {
            final long iterationLengthMillis = 500;
            final long iterationCount = millis / iterationLengthMillis;

            for (long i = 0; i < iterationCount; ++i) {
                Thread.sleep(iterationLengthMillis);
                if (this.forceUpdate) {
                    this.forceUpdate = false;
                    return false;
                }
                if (this.abort) {
                    return true;
                }
            }
        }
        catch (InterruptedException e) {
            // An interrupt is treated like abort and ends the loop.
            return true;
        }
        return false;
    }
}
