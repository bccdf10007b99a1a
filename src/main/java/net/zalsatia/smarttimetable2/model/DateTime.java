/*
 * An immutable point in time stored as milliseconds and always read through a GMT calendar.
 * Year-to-millisecond fields are computed from the ticks on first use and cached. now() shifts the
 * current instant by the local zone offset, so these GMT-read fields show local wall-clock time,
 * while utcNow() keeps the plain instant. Equality, hashing and ordering depend only on the ticks.
 */
package net.zalsatia.smarttimetable2.model;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTime implements Comparable<DateTime> {
	
	private static final TimeZone TIME_ZONE_GMT = TimeZone.getTimeZone("GMT");
	
	private static final TimeZone TIME_ZONE_DEFAULT = TimeZone.getDefault();
	
	/**
	 * Milliseconds from the epoch; this is the only state compared by equals, hashCode and
	 * compareTo.
	 */
	private long ticks;
	
	private boolean transientFieldsInitialized = false;
	transient private short year;
	transient private byte month;
	transient private byte day;
	transient private byte hour;
	transient private byte minute;
	transient private byte second;
	transient private short millisecond;
	
	public DateTime(long ticks) {
		this.ticks = ticks;
	}
	
	public DateTime(int year, int month, int day,
			int hour, int minute, int second, int millisecond) {
		
		init(year, month, day, hour, minute, second, millisecond);
	}
	
	public DateTime(int year, int month, int day,
			int hour, int minute, int second) {
		
		init(year, month, day, hour, minute, second, 0);
	}
	
	public DateTime(int year, int month, int day) {
		init(year, month, day, 0, 0, 0, 0);
	}
	
	public static DateTime fromUnixTime(long unixTime) {
		// Converts seconds to milliseconds, e.g. 90 becomes 90000 ticks.
		return new DateTime(unixTime * 1000L);
	}
	
	public DateTime addDays(int value) {
		Calendar calendar = createCalendar(ticks);
		calendar.add(Calendar.DAY_OF_MONTH, value);
		long ticks = calendar.getTimeInMillis();
		return new DateTime(ticks);
	}
	
	@Override
	public int compareTo(DateTime other) {
		if (other == null) {
			throw new NullPointerException("The argument must be not null.");
		}
		
		// The long difference is reduced to its sign rather than cast to int, so gaps larger than
		// the int range still order correctly.
		long diff = ticks - other.ticks;
		
		return diff > 0 ? 1 : diff < 0 ? -1 : 0;
	}
	
	public int getYear() {
		initTransientFields();
		return year;
	}
	
	public int getMonth() {
		initTransientFields();
		return month;
	}
	
	public int getDay() {
		initTransientFields();
		return day;
	}
	
	public int getHour() {
		initTransientFields();
		return hour;
	}
	
	public int getMinute() {
		initTransientFields();
		return minute;
	}
	
	public int getSecond() {
		initTransientFields();
		return second;
	}
	
	public int getMillisecond() {
		initTransientFields();
		return millisecond;
	}
	
	public long getTicks() {
		return ticks;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		DateTime other = (DateTime) obj;
		
		if (ticks != other.ticks)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		// Folds the 64-bit ticks into 32 bits by XOR-ing the high and low halves, so two instances
		// equal by ticks always share a hash.
		result = prime * result + (int) (ticks ^ (ticks >>> 32));
		
		return result;
	}
	
	@Override
	public String toString() {
		initTransientFields();
		return String.format("%04d.%02d.%02d %02d:%02d:%02d.%03d",
				year, month, day,
				hour, minute, second, millisecond);
	}
	
	public String toString(String format) {
		// Only yyyy, MM and dd are replaced; any other text in the format is returned unchanged.
		// yyyy is replaced first, so its digits cannot later match MM or dd.
		return format
				.replace("yyyy", String.format("%04d", getYear()))
				.replace("MM", String.format("%02d", getMonth()))
				.replace("dd", String.format("%02d", getDay()));
	}
	
	public static DateTime now() {
		Calendar calendar = new GregorianCalendar(TIME_ZONE_DEFAULT);
		// The zone offset is taken at the current instant, so daylight saving in effect now is
		// included.
		calendar.add(Calendar.MILLISECOND, TIME_ZONE_DEFAULT.getOffset(calendar.getTimeInMillis()));
		return new DateTime(calendar.getTimeInMillis());
	}
	
	public static DateTime utcNow() {
		Calendar calendar = new GregorianCalendar(TIME_ZONE_GMT);
		return new DateTime(calendar.getTimeInMillis());
	}
	
	private void init(int year, int month, int day,
			int hour, int minute, int second, int millisecond) {
		
		// A new GregorianCalendar starts at the current moment, so every field down to the
		// millisecond is set below to leave nothing from that moment behind. The calendar is
		// lenient by default, so out-of-range values roll over into the next unit instead of
		// failing.
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TIME_ZONE_GMT);
		
		calendar.set(Calendar.YEAR, year);
		// The callers pass months as 1 to 12 while Calendar counts them from 0;
		// initTransientFields adds the 1 back.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		
		ticks = calendar.getTimeInMillis();
		
		initTransientFields();
	}
	
	/**
	 * Runs once per instance; later calls return at once because of the flag. The casts to short
	 * and byte are wide enough for these calendar fields.
	 */
	private void initTransientFields() {
		if (transientFieldsInitialized) return;
		
		Calendar calendar = createCalendar(ticks);
		
		year = (short)calendar.get(Calendar.YEAR);
		month = (byte)(calendar.get(Calendar.MONTH) + 1);
		day = (byte)calendar.get(Calendar.DATE);
		hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
		minute = (byte)calendar.get(Calendar.MINUTE);
		second = (byte)calendar.get(Calendar.SECOND);
		millisecond = (short)calendar.get(Calendar.MILLISECOND);
		
		transientFieldsInitialized = true;
	}
	
	private static Calendar createCalendar(long ticks) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TIME_ZONE_GMT);
		calendar.setTimeInMillis(ticks);
		return calendar;
	}
}
