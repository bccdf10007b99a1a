/*
 * Pairs a full date-time with a tag string, offering no setters, value equality over both fields,
 * and a null-tolerant static comparison. Both values are required at construction, and the text
 * form appends the tags only when they are non-empty.
 */
package net.zalsatia.smarttimetable2.model;

/**
 * NodeTimetable-related date-time value representation, holding a full date-time value along with some additional notations.
 *  
 *
 */
public class TimetableDateTime {

	/**
	 * Pass this as tags when there are none; toString compares against it to leave out the suffix.
	 */
	public static final String EMPTY_TAGS = "";
	
	private DateTime datetime;
	private String tags;

	public TimetableDateTime(DateTime datetime, String tags) {
		
		// These checks are the only way in, so datetime and tags are never null afterwards and the
		// null branches in toString, equals and hashCode are not reached.
		if (datetime == null)
			throw new NullPointerException("The 'datetime' argument must be not null.");
		
		if (tags == null)
			throw new NullPointerException("The 'tags' argument must be not null.");
		
		this.datetime = datetime;
		this.tags = tags;
	}
	
	public DateTime getDateTime() {
		return datetime;
	}
	
	public String getTags() {
		return tags;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(datetime.toString());
		// Empty tags drop the separating space too: tags "x" print as the date-time text plus "
		// x", while "" prints the date-time alone.
		if (tags != null && !EMPTY_TAGS.equals(tags)) {
			sb.append(" ");
			sb.append(tags);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimetableDateTime other = (TimetableDateTime) obj;
		if (datetime == null) {
			if (other.datetime != null)
				return false;
		} else if (!datetime.equals(other.datetime))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal objects share a hash.
		result = prime * result + ((datetime == null) ? 0 : datetime.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		return result;
	}
	
	/**
	 * Two nulls count as equal, a single null does not, and otherwise the instance equals decides.
	 */
	public static boolean equals(TimetableDateTime datetime1, TimetableDateTime datetime2) {
		
		if (datetime1 == null && datetime2 == null)
			return true;
		else if (datetime1 != null && datetime2 != null)
			return datetime1.equals(datetime2);
		else
			return false;
	}
}
