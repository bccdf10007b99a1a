package net.zalsatia.imbus.application.noderoutedirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalsatia.smarttimetable2.model.DateRange;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.NodeTimetableViewRow;
import net.zalsatia.smarttimetable2.model.Route;

/**
 * Flattens the node's route map into route header rows, each valid one followed by its direction
 * rows. Order follows the map's key iteration.
 */
public class NodeRouteDirectionViewRowListBuilder {
    /**
     * Builds list of the NodeRouteDirectionViewRow object from the node-route-timetable map objects.
     *
     * @param nodeRouteDirectionMap the node-route-timetable map
     * @param dateTime              the date time to check the route validity
     * @param target                the list of NodeRouteDirectionViewRow object to write to
     */
    public void build(Map<Route, List<NodeTimetableViewRow>> nodeRouteDirectionMap,
            DateTime dateTime,
            List<NodeRouteDirectionViewRow> target
    ) {
        // Cleared first, so the list reflects only this map.
        target.clear();

        Set<Route> routeSet = nodeRouteDirectionMap.keySet();
        // Titles shared by more than one route force the validity text to show. Two routes titled
        // "12" both show their dates so the user can tell them apart.
        Map<String, Integer> routeTitlesCount = new HashMap<>(routeSet.size());

        // Calculate number of routes with the same title
        for (Route route : routeSet) {
            String routeTitle = route.getTitle();

            if (routeTitlesCount.containsKey(routeTitle)) {
                routeTitlesCount.put(routeTitle, routeTitlesCount.get(routeTitle) + 1);
            }
            else {
                routeTitlesCount.put(routeTitle, 1);
            }
        }

        // Build target list
        for (Route route : routeSet) {
            // A route is valid when dateTime lies within its validity range.
            boolean isRouteValid = DateRange.compareTo(route.getValidFrom(), route.getValidTo(), dateTime) == 0;
            // Invalid routes always show their validity.
            boolean isRouteValidityVisible = !isRouteValid || routeTitlesCount.get(route.getTitle()) > 1;

            target.add(new NodeRouteDirectionViewRow(NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_ROUTE, route, isRouteValidityVisible, isRouteValid, null));
            // Add node timetable rows for the valid route.
            if (isRouteValid) {
                List<NodeTimetableViewRow> viewRowList = nodeRouteDirectionMap.get(route);

                // Every valid route key must map to a non-null list.
                for (NodeTimetableViewRow viewRow : viewRowList) {
                    target.add(new NodeRouteDirectionViewRow(NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_DIRECTION, route, isRouteValidityVisible, isRouteValid, viewRow));
                }
            }
        }
    }
}
