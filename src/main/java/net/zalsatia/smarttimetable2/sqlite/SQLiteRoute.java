/*
 * Value type for a route with validity dates and a list order. Two routes are equal when all eight
 * fields match, null matching null. hashCode mixes the same fields, so equal routes give equal
 * hashes and can serve as set members or map keys.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;

public class SQLiteRoute implements Route {
	/**
	 * Parameters follow the field order; id, category, service, title and description are all
	 * Strings, so a swap still compiles.
	 */
	public SQLiteRoute(String id, String category, String service, String title,
			String description, DateTime validFrom, DateTime validTo, int itemOrder) {
		this.id = id;
		this.category = category;
		this.service = service;
		this.title = title;
		this.description = description;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.itemOrder = itemOrder;
	}
	
	private String id;
	private String category;
	private String service;
	private String title;
	private String description;
	private DateTime validFrom;
	private DateTime validTo;
	private int itemOrder;
	
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getCategory() {
		return this.category;
	}
	
	@Override
	public String getService() {
		return this.service;
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public DateTime getValidFrom() {
		return this.validFrom;
	}
	
	@Override
	public DateTime getValidTo() {
		return this.validTo;
	}
	
	@Override
	public int getItemOrder() {
		return this.itemOrder;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only the exact class matches, so a subclass instance is never equal to an SQLiteRoute.
		if (getClass() != obj.getClass())
			return false;
		
		SQLiteRoute route = (SQLiteRoute)obj;
		// The int comparison runs first as the cheapest mismatch check.
		if (itemOrder != route.itemOrder)
			return false;
		return equals(id, route.id)
				&& equals(category, route.category)
				&& equals(service, route.service)
				&& equals(title, route.title)
				&& equals(description, route.description)
				&& equals(validFrom, route.validFrom)
				&& equals(validTo, route.validTo);
	}
	
	@Override
	public int hashCode() {
		// A 31-multiplier fold: each field's hash, or 0 for null, is added to 31 times the running
		// result, and int overflow wraps.
		final int prime = 31;
		
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (category == null ? 0 : category.hashCode());
		result = prime * result + (service == null ? 0 : service.hashCode());
		result = prime * result + (title == null ? 0 : title.hashCode());
		result = prime * result + (description == null ? 0 : description.hashCode());
		result = prime * result + (validFrom == null ? 0 : validFrom.hashCode());
		result = prime * result + (validTo == null ? 0 : validTo.hashCode());
		result = prime * result + itemOrder;
		
		return result;
	}
	
	private static boolean equals(Object value1, Object value2) {
		// Null-safe comparison: two nulls are equal, and null never equals a value. Its two
		// parameters keep it apart from the instance equals.
		return value1 == null ? value2 == null : value1.equals(value2);
	}
}
