/*
 * Immutable node label for a SQLite-backed store. It holds an id, display text, a sort order, a
 * first-character index and an optional location. The constructor rejects a null id or text, while
 * either coordinate may be null. equals and hashCode compare all six fields, so two labels read
 * from the same row are equal.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.NodeLabel;

public class SQLiteNodeLabel implements NodeLabel {
	public SQLiteNodeLabel(String id, String text, int itemOrder, int firstCharIndex, Double locationLatitude, Double locationLongitude) {
		if (text == null)
			throw new NullPointerException("The 'text' argument must be not null.");
		
		if (id == null)
			throw new NullPointerException("The 'id' argument must be not null.");
		
		this.id = id;
		this.text = text;
		this.itemOrder = itemOrder;
		this.firstCharIndex = firstCharIndex;
		this.locationLatitude = locationLatitude;
		this.locationLongitude = locationLongitude;
	}
	
	private String id;
    private String text;
    private int itemOrder;
    private int firstCharIndex;
    /**
     * Boxed so that a missing coordinate is null rather than 0.0, which is a real position.
     */
    private Double locationLatitude;
	private Double locationLongitude;
    
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getText() {
		return this.text;
	}
	
	@Override
	public int getItemOrder() {
		return this.itemOrder;
	}
	
	@Override
	public int getFirstCharIndex() {
		return this.firstCharIndex;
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
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means an instance never equals another NodeLabel implementation with
		// the same values.
		if (getClass() != obj.getClass())
			return false;
		
		SQLiteNodeLabel label = (SQLiteNodeLabel)obj;
		if (id == null) {
			if (label.id != null)
				return false;
		} else if (!id.equals(label.id))
			return false;
		if (itemOrder != label.itemOrder)
			return false;
		if (firstCharIndex != label.firstCharIndex)
			return false;
		if (text == null) {
			if (label.text != null)
				return false;
		} else if (!text.equals(label.text))
			return false;
		
		if (locationLatitude == null) {
			if (label.locationLatitude != null)
				return false;
		} else if (!locationLatitude.equals(label.locationLatitude))
			return false;
		
		if (locationLongitude == null) {
			if (label.locationLongitude != null)
				return false;
		} else if (!locationLongitude.equals(label.locationLongitude))
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		// Uses the same six fields as equals, so equal labels always get equal hashes. Null
		// coordinates contribute 0.
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (text == null ? 0 : text.hashCode());
		result = prime * result + itemOrder;
		result = prime * result + firstCharIndex;
		result = prime * result + (locationLatitude == null ? 0 : locationLatitude.hashCode());
		result = prime * result + (locationLongitude == null ? 0 : locationLongitude.hashCode());
		
		return result;
	}
}
