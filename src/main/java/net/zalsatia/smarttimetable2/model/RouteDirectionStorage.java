package net.zalsatia.smarttimetable2.model;

import java.util.List;

/**
 * Provides RouteDirection retrievieng operations.
 *
 */
public interface RouteDirectionStorage {

	/**
	 * Returns all RouteDirection entities related to the route provided by the passed id.
	 * @param routeId Route id.
	 * @return RouteDirection entity objects related to the route provided by the passed id, ordered according to the Route.ItemOrder.
	 */
	List<RouteDirection> findByRouteId(String routeId);
}
