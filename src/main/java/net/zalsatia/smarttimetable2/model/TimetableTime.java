package net.zalsatia.smarttimetable2.model;

/**
 * NodeTimetable-related time-day representation, holding a time-of-day value along with some additional notations.
 * This class is immutable.  
 *
 */
public class TimetableTime implements Comparable<TimetableTime> {

	public static final String EMPTY_TAGS = "";
	
	private byte hour;
	private byte minute;
	private String tags;
	
	public TimetableTime(byte hour, byte minute, String tags) {
		
		// Accepted ranges are hour 0 to 23 and minute 0 to 59, so 24 and 60 are themselves
		// rejected.
		if (hour >= 24)
			throw new IllegalArgumentException("The hour argument must not exceed 24.");
		if (hour < 0)
			throw new IllegalArgumentException("The hour argument must be at least 0.");
		
		if (minute >= 60)
			throw new IllegalArgumentException("The minute argument must not exceed 60.");
		if (minute < 0)
			throw new IllegalArgumentException("The minute argument must be at least 0.");
		
		if (tags == null)
			throw new NullPointerException("The 'tags' argument must be not null.");
		
		this.hour = hour;
		this.minute = minute;
		this.tags = tags;
	}
	
	public TimetableTime(byte hour, byte minute) {
		this(hour, minute, EMPTY_TAGS);
	}
	
	/**
	 * Parses string representation of the TimetableTime.
	 * @param value TimetableTime string representation.
	 * @return A TimetableTime object corresponding to the passed string representation.
	 */
	public static TimetableTime parse(String value) {
		
		if (value == null)
			throw new NullPointerException("The 's' argument must be not null.");
		
		// At least four characters and a colon are required, e.g. "7:05".
		if (value.length() < 4 || value.indexOf(":") < 0)
			throw new IllegalArgumentException(String.format("The input string (%s)"
					+ " is not a valid timetable time.", value));
		
		int colonIndex = value.indexOf(":");
		// Hours are all digits before the colon and minutes exactly the two after it. Anything
		// further is tags, so "7:05*" gives 7, 5 and "*".
		byte hour =  parseByte(value, 0, colonIndex);
		byte minute = parseByte(value, colonIndex + 1, colonIndex + 3);
		String tags = value.substring(colonIndex + 3);
		
		return new TimetableTime(hour, minute, tags);
	}
	
	private static byte parseByte(String value, int indexFrom, int indexTo) {
		byte result = 0;
		for (int i = indexFrom; i < indexTo; ++i) {
			// Each character's offset from '0' is accumulated in base 10, e.g. "05" gives 0*10+5 =
			// 5. Range checks happen only in the constructor.
			byte digit = (byte)(value.charAt(i) - '0');
			result = (byte)(result * 10 + digit);
		}
		return result;
	}
	
	public byte getHour() {
		return hour;
	}
	
	public byte getMinute() {
		return minute;
	}
	
	public String getTags() {
		return tags;
	}
	
	public static boolean equals(TimetableTime time1, TimetableTime time2) {
		
		if (time1 == null && time2 == null)
			return true;
		else if (time1 != null && time2 != null)
			return time1.equals(time2);
		else
			return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if ((obj instanceof TimetableTime) && obj != null) {
			TimetableTime other = (TimetableTime)obj;
			return hour == other.hour
					&& minute == other.minute
					&& tags.equals(other.tags);
		}
			
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals. Hour 7 and minute 5 contribute 7 + 1285 before the tags
		// term.
		return hour + minute * 257 + tags.hashCode() * 65537;
	}
	
	@Override
	public int compareTo(TimetableTime timetableTime) {
		return compareTo(timetableTime, false);
	}
	
	/**
	 * Compares the time represented by this object with the passed one.
	 * @param timetableTime Comparable timetable time.
	 * @param excludeTags Mark this value as true to ignore tags during the comparison.
	 * @return A positive value, if this object represents a later time than the passed one.
	 * A negative value in the opposite case. Returns 0, if the both objects represent the same time.
	 */
	public int compareTo(TimetableTime timetableTime, boolean excludeTags) {
		
		int totalMinutes = getTotalMinutes();
		// Null counts as -1 minutes, so every time sorts after null. Because own minutes are never
		// negative, the tag branch is never reached with null.
		int otherTotalMinutes = timetableTime != null ? timetableTime.getTotalMinutes() : -1;
		
		// At the same minute, tags decide, clamped to -1, 0 or 1. Otherwise the minute difference
		// is multiplied by ten, e.g. 7:05 against 7:00 gives 50. Any minute difference thus
		// outweighs tags, and with excludeTags equal minutes return 0.
		if (!excludeTags && totalMinutes == otherTotalMinutes) {
			int compareResult = tags.compareTo(timetableTime.tags);
			if (compareResult > 0)
				return 1;
			else if (compareResult < 0)
				return -1;
			else
				return 0;
		}
		else {
			return (totalMinutes - otherTotalMinutes) * 10;
		}
	}
	
	@Override
	public String toString() {
		return toString(hour, minute, tags);
	}
	
	/**
	 * Both fields are padded to two digits, so 7, 5 and "*" give "07:05*".
	 */
	public static String toString(int hour, int minute, String tags) {
		char[] result = new char[5 + tags.length()];
		result[0] = (char)(hour / 10 + '0');
		result[1] = (char)(hour % 10 + '0');
		result[2] = ':';
		result[3] = (char)(minute / 10 + '0');
		result[4] = (char)(minute % 10 + '0');
		for (int i = 0; i < tags.length(); ++i)
			result[5 + i] = tags.charAt(i);
		return new String(result);
	}
	
	private int getTotalMinutes() {
		return hour * 60 + minute; 
	}
}
