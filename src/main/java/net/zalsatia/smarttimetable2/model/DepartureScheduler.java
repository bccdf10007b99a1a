package net.zalsatia.smarttimetable2.model;

import java.util.List;

public class DepartureScheduler {

	/**
	 * Finds the nearest departure time (timetable time) matching the date and the day category.
	 */
	public TimetableDateTime findDeparture(DateTime date, String dayCategoryId,
			DayTimetable[] dayTimetables) {

		// Null when no timetable exists for the category.
		DayTimetable dt = DayTimetableUtils.findDayTimetable(dayTimetables, dayCategoryId);
		
		if (dt != null) {
			return findDeparture(date, dt.getTimeList());
		}
		
		return null;
	}

	/**
	 * Finds the nearest departure time (timetable time) from the given list, starting from 
	 * date-time (inclusive). Will not find any departure times behind the right boundary (exclusive).
	 */
	public TimetableDateTime findDeparture(DateTime startDt, DateTime endDt,
			List<TimetableTime> departureList) {
		
		if (startDt == null) {
			throw new NullPointerException("The argument 'from' must be not null.");
		}
		
		if (endDt == null) {
			throw new NullPointerException("The argument 'to' must be not null.");
		}
		
		// A start after the end gives null; an equal start and end also gives null because the
		// loop does not run.
		if (startDt.compareTo(endDt) > 0) {
			return null;
		}
		
		while (startDt.compareTo(endDt) < 0) {
			// The first day is searched from the start time; later days from midnight.
			TimetableDateTime candidate = findDeparture(startDt, departureList);
			
			if (candidate != null) {
				// The end is exclusive: a departure exactly at endDt is not returned, and later
				// days need not be searched.
				if (candidate.getDateTime().compareTo(endDt) < 0) {
					return candidate;
				}
				else {
					return null;
				}
			}
			
			DateTime next = startDt.addDays(1);
			// Rebuilding from year, month and day drops the time, so the next day is searched from
			// 00:00.
			startDt = new DateTime(next.getYear(), next.getMonth(), next.getDay());
		}
		
		return null;
	}

	/**
	 * Finds the nearest departure time (timetable time) from the given list, starting from the given date-time.
	 */
	public TimetableDateTime findDeparture(DateTime date, List<TimetableTime> departureList) {
		// Seconds and milliseconds of date are dropped, so a departure in the same minute still
		// counts.
		TimetableTime startTime = new TimetableTime((byte) date.getHour(), (byte) date.getMinute());
		
		TimetableTime nearestTime = null;
		int nearestDiff = Integer.MAX_VALUE;
		
		for (TimetableTime time : departureList) {
			// Keeps the time with the smallest non-negative difference; negative differences are
			// skipped.
			int diff = time.compareTo(startTime, true);
			
			if (diff >= 0) {
				if (diff < nearestDiff) {
					nearestTime = time;
					nearestDiff = diff;
				}
			}
		}
		
		if (nearestTime != null) {
			// The departure is placed on date's own day, with seconds set to 0.
			DateTime timetableDateTime = new DateTime(
					(short) date.getYear(), (byte) date.getMonth(), (byte) date.getDay(),
					nearestTime.getHour(), nearestTime.getMinute(), 0);
			
			return new TimetableDateTime(timetableDateTime, nearestTime.getTags());
		}
		
		return null; // Not found
	}
	
}
