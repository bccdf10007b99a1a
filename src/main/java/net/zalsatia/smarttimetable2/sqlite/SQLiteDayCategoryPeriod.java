/*
 * Immutable value object for one stored period of a day category. It holds the category id, the
 * From and To times and an enabled flag. equals and hashCode compare all four fields and treat
 * null fields as equal to each other.
 */
package net.zalsatia.smarttimetable2.sqlite;

import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.DayCategoryPeriod;

public class SQLiteDayCategoryPeriod implements DayCategoryPeriod {
	public SQLiteDayCategoryPeriod(String dayCategoryId,
			DateTime from, DateTime to, boolean isEnabled) {
		
		this.dayCategoryId = dayCategoryId;
		this.from = from;
		this.to = to;
		this.enabled = isEnabled;
	}
	
	private String dayCategoryId;
	private DateTime from;
	private DateTime to;
	private boolean enabled;
	
	@Override
	public String getDayCategoryId() {
		return this.dayCategoryId;
	}
	
	@Override
	public DateTime getFrom() {
		return this.from;
	}
	
	@Override
	public DateTime getTo() {
		return this.to;
	}
	
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means an instance never equals a subclass or another DayCategoryPeriod
		// implementation, even one with the same values.
		if (getClass() != obj.getClass())
			return false;
		
		SQLiteDayCategoryPeriod ref = (SQLiteDayCategoryPeriod)obj;
		if (dayCategoryId == null) {
			if (ref.dayCategoryId != null)
				return false;
		} else if (!dayCategoryId.equals(ref.dayCategoryId))
			return false;
		
		if (enabled != ref.enabled)
			return false;
		
		if (from == null) {
			if (ref.from != null)
				return false;
		} else if (!from.equals(ref.from))
			return false;
		
		if (to == null) {
			if (ref.to != null)
				return false;
		} else if (!to.equals(ref.to))
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result + 
				(dayCategoryId == null ? 0 : dayCategoryId.hashCode());
		
		// 1231 and 1237 are the values Boolean.hashCode uses, which keeps the hash consistent with
		// the enabled comparison in equals.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (from == null ? 0 : from.hashCode());
		result = prime * result + (to == null ? 0 : to.hashCode());
		
		return result;
	}
}
