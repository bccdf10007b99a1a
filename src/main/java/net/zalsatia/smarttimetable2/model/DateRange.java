/*
 * Holds an optional start and end DateTime, where a null bound means that side is open. The static
 * compareTo tells whether a moment falls before, inside or after such a range, and the instance
 * method applies it to its own bounds. equals, hashCode and toString all treat null bounds as a
 * distinct case.
 */
package net.zalsatia.smarttimetable2.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateRange {
	
	private DateTime from;
	private DateTime to;
	
	public DateRange(DateTime from, DateTime to) {
		// Equal bounds are allowed, giving a range of a single instant; the order is checked only
		// when both bounds are present.
		if (from != null && to != null && from.compareTo(to) > 0) {
			throw new IllegalArgumentException("Invalid 'from' and 'to' dates. "
					+ "The 'from' date must be before 'to' date.");
		}
		
		this.from = from;
		this.to = to;
	}
	
	public DateTime getFrom() {
		return from;
	}

	public DateTime getTo() {
		return to;
	}
	
	public int compareTo(DateTime dateTime) {
		return compareTo(from, to, dateTime);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DateRange) {
			DateRange other = (DateRange)obj;
			
			if (from != null) {
				if (from.equals(other.from) == false) {
					return false;
				}
			}
			else if (other.from != null) {
				return false;
			}
			
			if (to != null) {
				if (to.equals(other.to) == false) {
					return false;
				}
			}
			else if (other.to != null) {
				return false;
			}
			
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		
		if (from != null) {
			result += from.hashCode();
		}
		
		if (to != null) {
			// Weighting the end bound by 13 makes swapped bounds hash differently, e.g.
			// from=A,to=B gives A+13B while from=B,to=A gives B+13A.
			result += to.hashCode() * 13;
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // DateTime keeps the local time as GMT
		
		String result;
		
		if (from == null && to == null) {
			result = "(inf.)";
		}
		else {
			StringBuilder sb = new StringBuilder();
			
			if (from != null)
				sb.append(String.format("from %s", sdf.format(new Date(from.getTicks()))));
			
			if (to != null) {
				if (sb.length() > 0)
					sb.append(" ");
				
				sb.append(String.format("to %s", sdf.format(new Date(to.getTicks()))));
			}
			
			result = sb.toString();
		}
		
		return result;
	}

	/**
	 * Returns 1 when the range lies after dateTime, -1 when it lies before, and 0 when dateTime is
	 * inside; both bounds are inclusive and a null bound never excludes anything.
	 */
	public static int compareTo(DateTime from, DateTime to, DateTime dateTime) {
		if (dateTime == null) {
			throw new NullPointerException("Argument 'value' must be not null.");
		}
		
		if (from == null && to == null) {
			return 0;
		}
		
		if (from == null && to != null) {
			return to.compareTo(dateTime) < 0 ? -1 : 0;
		}
		
		if (from != null && to == null) {
			return from.compareTo(dateTime) > 0 ? 1 : 0;
		}
		
		// Example with from=10 and to=20 ticks: 5 gives 1, 25 gives -1, and 10, 15 or 20 give 0.
		return dateTime.compareTo(from) < 0 ? 1 : dateTime.compareTo(to) > 0 ? -1 : 0;
	}
}
