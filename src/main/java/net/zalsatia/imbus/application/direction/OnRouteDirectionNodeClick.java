/*
 * Callback for a click on a node within a route direction, receiving both the direction and the
 * node.
 */
package net.zalsatia.imbus.application.direction;

import net.zalsatia.smarttimetable2.model.Node;
import net.zalsatia.smarttimetable2.model.RouteDirection;

public interface OnRouteDirectionNodeClick {
    void onRouteDirectionNodeClick(RouteDirection routeDirection, Node node);
}
