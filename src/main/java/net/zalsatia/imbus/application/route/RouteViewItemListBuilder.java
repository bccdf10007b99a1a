package net.zalsatia.imbus.application.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.zalsatia.imbus.application.collections.MostRecentRouteComparator;
import net.zalsatia.imbus.application.collections.RouteTitleEqualsPredicate;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.util.CollectionAlgorithms;

/**
 * Builds route list.
 */
public class RouteViewItemListBuilder {
    /**
     * Converts the supplied list of {@link Route} into the list of {@link RouteViewRow}.
     *
     * @param routes Routes to be converted.
     * @param now    Current date and time. It's used for sorting the routes.
     * @return A list of view items.
     */
    public static List<RouteViewRow> build(List<Route> routes, DateTime now) {
        List<RouteViewRow> resultList = new ArrayList<RouteViewRow>(routes.size());
        LinkedList<Route> sortedRoutes = new LinkedList<Route>(routes);

        MostRecentRouteComparator comparator = new MostRecentRouteComparator(now);

        // Each pass takes the first remaining route and pulls out every route with its title as
        // one group. Groups therefore follow the order in which each title first appears, e.g. A1,
        // B, A2 yields the A group, then B. The comparator orders each group; its first route
        // becomes the parent row, the rest children.
        while (sortedRoutes.size() > 0) {
            Route route = sortedRoutes.getFirst();
            List<Route> sameTitleRoutes = CollectionAlgorithms.removeAll(sortedRoutes, new RouteTitleEqualsPredicate(route.getTitle()));

            Collections.sort(sameTitleRoutes, comparator);

            for (int i = 0; i < sameTitleRoutes.size(); i++) {
                Route sameTitleRoute = sameTitleRoutes.get(i);
                boolean child = i > 0;
                RouteViewRow viewRow = new RouteViewRow(sameTitleRoute, child);
                resultList.add(viewRow);
            }
        }

        return resultList;
    }
}
