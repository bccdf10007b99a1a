/*
 * Callback that receives a route and the new state of its favourite checkbox.
 */
package net.zalsatia.imbus.application.route;

import net.zalsatia.smarttimetable2.model.Route;

public interface OnRouteCheckedChangedListener {
    void onRouteCheckedChanged(Route route, boolean isChecked);
}
