/*
 * Keeps one route per title in the given list and changes the list in place. Routes are grouped by
 * title from a working copy. Each group is sorted with MostRecentRouteComparator for the given
 * date-time, and every route after the first is removed from the caller's list.
 */
package net.zalsatia.imbus.application.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.zalsatia.imbus.application.collections.MostRecentRouteComparator;
import net.zalsatia.imbus.application.collections.RouteTitleEqualsPredicate;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.util.CollectionAlgorithms;

public class RouteListUtils {
    public static void removeChilds(List<Route> routes, DateTime currentDateTime) {
        List<Route> childRoutes = routes;
        LinkedList<Route> sourceRoutes = new LinkedList<>(routes);
        MostRecentRouteComparator mostRecentRouteComparator = new MostRecentRouteComparator(currentDateTime);
        while (sourceRoutes.size() > 0) {
            String title = sourceRoutes.getFirst().getTitle();
            // Removing a title group from the copy drives the loop; the caller's list changes only
            // through the removals below.
            List<Route> list = CollectionAlgorithms.removeAll(sourceRoutes, new RouteTitleEqualsPredicate(title));
            Collections.sort(list, mostRecentRouteComparator);
            for (int i = 0; i < list.size(); ++i) {
                Route route = list.get(i);
                boolean remove = i > 0;
                if (remove) {
                    childRoutes.remove(route);
                }
            }
        }
    }
}
