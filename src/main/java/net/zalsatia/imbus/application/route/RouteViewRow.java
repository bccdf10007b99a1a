/*
 * Pairs a route with a flag saying whether it is a child row, meaning a later route in a
 * same-title group, which the adapter draws with a secondary title colour.
 */
package net.zalsatia.imbus.application.route;

import net.zalsatia.smarttimetable2.model.Route;

public class RouteViewRow {
    private Route route;
    private boolean isChild;

    /* Constructors */

    public RouteViewRow(Route route, boolean isChild) {
        this.route = route;
        this.isChild = isChild;
    }

    /* Accessor methods */

    public Route getRoute() {
        return route;
    }

    public boolean isChild() {
        return isChild;
    }
}
