/*
 * Loads the routes of one category from the timetable database off the UI thread and hands them to
 * the list adapter through a UI handler. run opens the storage, queries routes by category and
 * groups them into view rows. It then posts the list replacement and a change notification, in
 * that order, so the refresh sees the new rows. A progress indicator and a performance trace
 * bracket the work when those collaborators are supplied. Any failure is logged and shown as an
 * alert dialog.
 */
package net.zalsatia.imbus.application.route;

import android.app.Activity;
import android.os.Handler;

import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.analytics.ImbusAnalytics;
import net.zalsatia.imbus.application.runnable.NotifyDataSetChangedRunnable;
import net.zalsatia.imbus.application.runnable.SetIndeterminateProgressVisibilityRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

/**
 * Task which loads the available user routes from the timetable file by specified category.
 */
public class FillRouteListViewRunnable implements Runnable {
    private Activity activity;
    private RouteAdapter routeAdapter;
    /**
     * run never touches the adapter or any views directly; each such update is posted through this
     * handler.
     */
    private Handler uiHandler;
    private String databasePath;
    private String routeCategory;
    /**
     * Optional, like analytics; when either is null, run skips the progress display or the trace.
     */
    private IndeterminateProgress progress;
    private ImbusAnalytics analytics;

    /**
     * Default constructor.
     *
     * @param activity         An activity that shows the routes.
     * @param routeAdapter     An adapter for routes.
     * @param uiHandler        A Handler from the UI thread.
     * @param databasePath     A path to the timetable file.
     * @param routeCategory    A route category shown by the activity. See the {@link net.zalsatia.smarttimetable2.model.RouteCategory} for more info.
     * @param progress         Allows to indicate that the task is in progress.
     * @param analytics        Analytics instance.
     */

    public FillRouteListViewRunnable(Activity activity,
                                     RouteAdapter routeAdapter,
                                     Handler uiHandler,
                                     String databasePath,
                                     String routeCategory,
                                     IndeterminateProgress progress,
                                     ImbusAnalytics analytics) {
        this.activity = activity;
        this.routeAdapter = routeAdapter;
        this.uiHandler = uiHandler;
        this.databasePath = databasePath;
        this.routeCategory = routeCategory;
        this.progress = progress;
        this.analytics = analytics;
    }

    @Override
    @AddTrace(name = "FillRouteListViewRunnable.run()")
    public void run() {
        // Declared before the try so that the finally block can close whatever was opened, even if
        // open or the query throws.
        SQLiteStorage storage = null;
        Trace trace = null;

        try {
            if (analytics != null) {
                trace = analytics.startFillRouteListTrace(routeCategory);
            }

            if (progress != null) {
                // Shown before the database work starts; the matching hide in finally runs on both
                // success and failure.
                uiHandler.post(new SetIndeterminateProgressVisibilityRunnable(progress, true, true));
            }

            storage = new SQLiteStorage(activity, databasePath);
            storage.open();

            List<Route> databaseRoutes = storage.getRoutes().findByCategory(routeCategory);
            // now is read here, on the loading thread, and only orders the routes within each
            // same-title group.
            List<RouteViewRow> viewRows = RouteViewItemListBuilder.build(databaseRoutes, DateTime.now());

            // The list swap is posted rather than done here because the UI thread reads the
            // adapter's backing list. Posting it first also queues it ahead of the notify below.
            uiHandler.post(() -> {
                routeAdapter.getRoutes().clear();
                routeAdapter.getRoutes().addAll(viewRows);
            });
            uiHandler.post(new NotifyDataSetChangedRunnable(routeAdapter));
        } catch (final Exception ex) {
            ImbusLog.e(this, ex.getMessage(), ex);

            // The could_not_show_the_list resource is used as a format pattern, with the
            // exception's localized message as its argument.
            String errorMessage = String.format(activity.getString(R.string.could_not_show_the_list), ex.getLocalizedMessage());

            uiHandler.post(new ShowAlertDialogRunnable(
                    activity,
                    activity.getString(R.string.error_title),
                    errorMessage));
        } finally {
            if (storage != null) {
                try {
                    // A close failure is only logged, so it cannot replace the original exception
                    // or skip the trace and progress cleanup below.
                    storage.close();
                } catch (StorageException ex) {
                    ImbusLog.e(this, ex.getMessage(), ex);
                }
            }

            if (trace != null) {
                trace.stop();
            }

            if (progress != null) {
                // Posted after the list updates, so the indicator hides only once they have been
                // queued.
                uiHandler.post(new SetIndeterminateProgressVisibilityRunnable(progress, false, false));
            }
        }
    }
}
