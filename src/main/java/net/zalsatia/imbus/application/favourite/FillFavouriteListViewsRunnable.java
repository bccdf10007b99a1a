/*
 * Loads favourite routes and favourite node labels from the SQLite database on the calling thread
 * and passes both result lists to the two adapters through uiHandler, so the adapters' lists are
 * only changed by runnables run on that handler's thread. Each query result is posted as a replace
 * step followed by a separate change notification. The progress indicator is shown first and
 * hidden in the finally block. A failure at any step is logged and reported as an alert, while
 * updates that were already posted stay in place.
 */
package net.zalsatia.imbus.application.favourite;

import android.app.Activity;
import android.os.Handler;

import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.runnable.NotifyDataSetChangedRunnable;
import net.zalsatia.imbus.application.runnable.SetProgressBarIndeterminateVisibilityRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.imbus.application.util.RouteListUtils;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.NodeLabel;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

/**
 * Fills {@link FavouriteNodeLabelAdapter} and {@link FavouriteRouteAdapter} with favourite nodes and routes.
 */
public class FillFavouriteListViewsRunnable implements Runnable {
    private Activity activity;
    private FavouriteRouteAdapter favouriteRouteAdapter;
    /**
     * Route titles to look up; the set is stored by reference, so its contents at the time run()
     * executes decide the result.
     */
    private Set<String> favouriteRoutes;
    private FavouriteNodeLabelAdapter favouriteNodeLabelAdapter;
    private Set<String> favouriteNodeLabels;
    /**
     * Handler whose thread runs every adapter change, notification, dialog and progress toggle
     * that run() posts.
     */
    private Handler uiHandler;
    private String databasePath;

    public FillFavouriteListViewsRunnable(final Activity activity, final FavouriteRouteAdapter favouriteRouteAdapter, final Set<String> favouriteRoutes, final FavouriteNodeLabelAdapter favouriteNodeLabelAdapter, final Set<String> favouriteNodeLabels, final Handler uiHandler, final String databasePath) {
        this.activity = activity;
        this.favouriteRouteAdapter = favouriteRouteAdapter;
        this.favouriteRoutes = favouriteRoutes;
        this.favouriteNodeLabelAdapter = favouriteNodeLabelAdapter;
        this.favouriteNodeLabels = favouriteNodeLabels;
        this.uiHandler = uiHandler;
        this.databasePath = databasePath;
    }

    @Override
    public void run() {
        // Declared outside the try so the finally block can close it; it stays null if the
        // constructor throws, and closing is then skipped.
        SQLiteStorage storage = null;
        try {
            uiHandler.post(new SetProgressBarIndeterminateVisibilityRunnable(activity, true));

            storage = new SQLiteStorage(activity, databasePath);
            storage.open();

            List<Route> routes = storage.getRoutes().findByTitles(favouriteRoutes);
            // Applied with the current time before posting, so the adapter receives the list as
            // this call leaves it.
            RouteListUtils.removeChilds(routes, DateTime.now());
            // Clearing and refilling happen together on the UI thread, and an empty result leaves
            // the adapter's list empty. The notification posted next runs after this step because
            // posts with no delay run in the order they were posted.
            uiHandler.post(() -> {
                favouriteRouteAdapter.getRoutes().clear();
                if (routes.size() > 0) {
                    favouriteRouteAdapter.getRoutes().addAll(routes);
                }
            });
            uiHandler.post(new NotifyDataSetChangedRunnable(favouriteRouteAdapter));

            List<NodeLabel> favouriteNodeLabelList = storage.getNodeLabels().findByTexts(favouriteNodeLabels);
            uiHandler.post(() -> {
                favouriteNodeLabelAdapter.getNodeLabels().clear();
                if (favouriteNodeLabelList.size() > 0) {
                    favouriteNodeLabelAdapter.getNodeLabels().addAll(favouriteNodeLabelList);
                }
            });
            uiHandler.post(new NotifyDataSetChangedRunnable(favouriteNodeLabelAdapter));
        } catch (final Exception e) {
            ImbusLog.e(this, e.getMessage(), e);
            String message = String.format(activity.getString(R.string.could_not_show_the_list), e.getLocalizedMessage());
            uiHandler.post(new ShowAlertDialogRunnable(activity, activity.getString(R.string.error_title), message));
        } finally {
            if (storage != null) {
                try {
                    storage.close();
                } catch (final StorageException e) {
                    ImbusLog.e(this, e.getMessage(), e);
                }
            }
            // Posted after an error as well, so the indicator shown at the start is hidden; it is
            // queued behind any alert.
            uiHandler.post(new SetProgressBarIndeterminateVisibilityRunnable(activity, false));
        }
    }
}
