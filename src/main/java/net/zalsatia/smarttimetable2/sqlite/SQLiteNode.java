/*
 * Read-only value holder for a timetable node, returning exactly what its constructor received.
 * Coordinates and flags are boxed, so each of those getters may return null. No equals or hashCode
 * is defined, so two nodes compare by identity.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.Node;

public class SQLiteNode implements Node {
	/**
	 * Parameters come in a different order from the getters; nodeLabelId, service and id are all
	 * Strings, so passing them in the wrong order still compiles.
	 */
	public SQLiteNode(String nodeLabelId, String service, String id,
			Double locationLatitude, Double locationLongitude,
			Boolean virtual, Boolean nonPassenger, Boolean depot,
			Boolean ticketZoneBorder, Boolean onDemand) {
		this.nodeLabelId = nodeLabelId;
		this.service = service;
		this.id = id;
		this.locationLatitude = locationLatitude;
		this.locationLongitude = locationLongitude;
		this.virtual = virtual;
		this.nonPassenger = nonPassenger;
		this.depot = depot;
		this.ticketZoneBorder = ticketZoneBorder;
		this.onDemand = onDemand;
	}
	
	private String nodeLabelId;
	private String service;
	private String id;
	private Double locationLatitude;
	private Double locationLongitude;
	/**
	 * Unboxing one of these flags in a condition, as in if (node.isDepot()), throws
	 * NullPointerException when it is null.
	 */
	private Boolean virtual;
	private Boolean nonPassenger;
	private Boolean depot;
	private Boolean ticketZoneBorder;
	private Boolean onDemand;
	
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getNodeLabelId() {
		return this.nodeLabelId;
	}
	
	@Override
	public Double getLocationLatitude() {
		return this.locationLatitude;
	}
	
	@Override
	public Double getLocationLongitude() {
		return this.locationLongitude;
	}
	
	@Override
	public Boolean isTicketZoneBorder() {
		return this.ticketZoneBorder;
	}
	
	@Override
	public Boolean isDepot() {
		return this.depot;
	}
	
	@Override
	public Boolean isNonPassenger() {
		return this.nonPassenger;
	}
	
	@Override
	public Boolean isOnDemand() {
		return this.onDemand;
	}
	
	@Override
	public Boolean isVirtual() {
		return this.virtual;
	}
	
	@Override
	public String getService() {
		return this.service;
	}
}
