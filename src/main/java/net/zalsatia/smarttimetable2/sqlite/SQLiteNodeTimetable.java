/*
 * Holds one node timetable as read from SQLite: ids of the timetable, route, direction and node,
 * plus a title, ordering position, per-day departures, carrier, validity range and descriptions.
 * Values are set once in the constructor and read through getters, with no setters. equals and
 * hashCode both cover every field, so instances built from equal values compare equal and hash
 * alike.
 */
package net.zalsatia.smarttimetable2.sqlite;

import java.util.Arrays;

import net.zalsatia.smarttimetable2.model.DateRange;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetable;
import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;

public class SQLiteNodeTimetable implements NodeTimetable {

	private String id;
	private String title;
	private String routeId;
	private String directionId;
	private String nodeId;
	private int itemOrder;
	private DayTimetable[] departures;
	private String carrier;
	private DateRange validity;
	private NodeTimetableDescription[] descriptions;
	
	public SQLiteNodeTimetable(String id, String title, String routeId,
			String directionId, String nodeId, int itemOrder,
			DayTimetable[] departures, String carrier, DateRange validity,
			NodeTimetableDescription[] descriptions) {
		super();
		this.id = id;
		this.title = title;
		this.routeId = routeId;
		this.directionId = directionId;
		this.nodeId = nodeId;
		this.itemOrder = itemOrder;
		// Arrays are kept as given and the getters return them directly, so later changes to an
		// array by any holder show through this object and alter its equals and hashCode results.
		this.departures = departures;
		this.carrier = carrier;
		this.validity = validity;
		this.descriptions = descriptions;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getRouteId() {
		return routeId;
	}

	@Override
	public String getDirectionId() {
		return directionId;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public int getItemOrder() {
		return itemOrder;
	}

	@Override
	public DayTimetable[] getDepartures() {
		return departures;
	}

	@Override
	public String getCarrier() {
		return carrier;
	}

	@Override
	public DateRange getValidity() {
		return validity;
	}

	@Override
	public NodeTimetableDescription[] getDescriptions() {
		return descriptions;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SQLiteNodeTimetable other = (SQLiteNodeTimetable) obj;
		// Every reference field follows this pattern: two nulls match, a single null does not,
		// otherwise the field's own equals decides.
		if (carrier == null) {
			if (other.carrier != null)
				return false;
		} else if (!carrier.equals(other.carrier))
			return false;
		// Arrays.equals compares length and then each element by its equals; two null arrays
		// match, but a null array and an empty one do not.
		if (!Arrays.equals(departures, other.departures))
			return false;
		if (!Arrays.equals(descriptions, other.descriptions))
			return false;
		if (directionId == null) {
			if (other.directionId != null)
				return false;
		} else if (!directionId.equals(other.directionId))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (itemOrder != other.itemOrder)
			return false;
		if (nodeId == null) {
			if (other.nodeId != null)
				return false;
		} else if (!nodeId.equals(other.nodeId))
			return false;
		if (routeId == null) {
			if (other.routeId != null)
				return false;
		} else if (!routeId.equals(other.routeId))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (validity == null) {
			if (other.validity != null)
				return false;
		} else if (!validity.equals(other.validity))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are folded in with multiplier 31, in the same order as equals. A null field or
		// null array adds 0, so with carrier and departures null the value runs 1, 31, 961. Int
		// overflow wraps silently.
		result = prime * result + ((carrier == null) ? 0 : carrier.hashCode());
		result = prime * result + Arrays.hashCode(departures);
		result = prime * result + Arrays.hashCode(descriptions);
		result = prime * result
				+ ((directionId == null) ? 0 : directionId.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + itemOrder;
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		result = prime * result + ((routeId == null) ? 0 : routeId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result
				+ ((validity == null) ? 0 : validity.hashCode());
		return result;
	}
}
