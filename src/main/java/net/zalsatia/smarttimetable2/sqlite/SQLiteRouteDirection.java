/*
 * Read-only holder for a route direction's id, route id and title. It defines no equals, so
 * instances compare by identity.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.RouteDirection;

public class SQLiteRouteDirection implements RouteDirection {
	public SQLiteRouteDirection(String id, String routeId, String title) {
		this.id = id;
		this.routeId = routeId;
		this.title = title;
	}
	
	private String id;
	private String routeId;
	private String title;
	
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getRouteId() {
		return this.routeId;
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}
}
