/*
 * Loads favourite routes from the SQLite database on the calling thread, runs them through
 * RouteListUtils.removeChilds with the current time, and posts the result to the route adapter
 * through uiHandler. Unlike the other two favourite fillers, it posts no progress indicator
 * changes. Failures while opening or querying are logged and shown as an alert, and failures while
 * closing are only logged.
 */
package net.zalsatia.imbus.application.favourite;

import android.app.Activity;
import android.os.Handler;

import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.runnable.NotifyDataSetChangedRunnable;
import net.zalsatia.imbus.application.runnable.ShowAlertDialogRunnable;
import net.zalsatia.imbus.application.util.RouteListUtils;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.model.StorageException;
import net.zalsatia.smarttimetable2.sqlite.SQLiteStorage;

/**
 * Class which should be executed in a background thread in order to fill {@link FavouriteRouteAdapter} with favourite routes.
 */
public class FillFavouriteRoutesRunnable implements Runnable {
    private Activity activity;
    private FavouriteRouteAdapter favouriteRouteAdapter;
    /**
     * Route titles to look up; they are read when run() executes.
     */
    private Set<String> favouriteRoutes;
    private Handler uiHandler;
    private String databasePath;

    public FillFavouriteRoutesRunnable(final Activity activity, final FavouriteRouteAdapter favouriteRouteAdapter, final Set<String> favouriteRoutes, final Handler uiHandler, final String databasePath) {
        this.activity = activity;
        this.favouriteRouteAdapter = favouriteRouteAdapter;
        this.favouriteRoutes = favouriteRoutes;
        this.uiHandler = uiHandler;
        this.databasePath = databasePath;
    }

    @Override
    public void run() {
        // Stays null if the constructor throws, so the finally block skips closing.
        SQLiteStorage storage = null;
        try {
            storage = new SQLiteStorage(activity, databasePath);
            storage.open();

            List<Route> routes = storage.getRoutes().findByTitles(favouriteRoutes);
            RouteListUtils.removeChilds(routes, DateTime.now());
            // The lambda captures the same list object that removeChilds was just given. Clearing
            // and refilling run together on the handler's thread, and the notification posted
            // right after is queued behind them.
            uiHandler.post(() -> {
                favouriteRouteAdapter.getRoutes().clear();
                if (routes.size() > 0) {
                    favouriteRouteAdapter.getRoutes().addAll(routes);
                }
            });
            uiHandler.post(new NotifyDataSetChangedRunnable(favouriteRouteAdapter));
        } catch (final Exception e) {
            ImbusLog.e(this, e.getMessage(), e);
            final String message = String.format(activity.getString(R.string.could_not_show_the_list), e.getLocalizedMessage());
            uiHandler.post(new ShowAlertDialogRunnable(activity, activity.getString(R.string.error_title), message));
        } finally {
            if (storage != null) {
                try {
                    storage.close();
                } catch (final StorageException e) {
                    ImbusLog.e(this, e.getMessage(), e);
                }
            }
        }
    }
}
