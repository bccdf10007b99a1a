package net.zalsatia.smarttimetable2.model;

import java.util.ArrayList;
import java.util.List;

public class DayTimetableUtils {

	/**
	 * Returns the day category of each of the specified timetables.
	 */
	public static DayCategory[] getDayCategories(DayTimetable[] dayTimetables) {
		// Null elements are not checked and throw at getDayCategory.
		if (dayTimetables == null) {
			throw new NullPointerException("The dayTimetables argument must be "
					+ "not null.");
		}
		
		DayCategory[] dayCategories = 
				new DayCategory[dayTimetables.length];
		
		for (int i = 0; i < dayTimetables.length; i++) {
			dayCategories[i] = dayTimetables[i].getDayCategory();
		}
		
		return dayCategories;
	}

	/**
	 * Returns a list of distinct timetable day category elements.
	 */
	public static List<DayCategory> getDistinctDayCategories(Iterable<DayTimetable> dayTimetables) {
		// Uniqueness uses DayCategory.equals through List.contains, keeps first-seen order and
		// costs quadratic time; a null category is kept once.
		List<DayCategory> result = new ArrayList<>();
		
		if (dayTimetables == null) {
			throw new NullPointerException("The dayTimetables argument must be "
					+ "not null.");
		}
		
		for (DayTimetable dt : dayTimetables) {
			DayCategory dayCategory = dt.getDayCategory();
			if (!result.contains(dayCategory)) {
				result.add(dayCategory);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a list of distinct timetable day category elements.
	 */
	public static List<DayCategory> getDistinctDayCategories(DayTimetable[] dayTimetables) {
		List<DayCategory> result = new ArrayList<>();
		
		if (dayTimetables == null) {
			throw new NullPointerException("The dayTimetables argument must be "
					+ "not null.");
		}
		
		for (DayTimetable dt : dayTimetables) {
			DayCategory dayCategory = dt.getDayCategory();
			if (!result.contains(dayCategory)) {
				result.add(dayCategory);
			}
		}
		
		return result;
	}
	
	/**
	 * Adds distinct timetable day category elements to the existing list.
	 */
	public static void addDistinctDayCategories(
			Iterable<DayTimetable> dayTimetables, List<DayCategory> dest) {
		
		if (dayTimetables == null) {
			throw new NullPointerException("The dayTimetables argument must be "
					+ "not null.");
		}
		
		for (DayTimetable dt : dayTimetables) {
			DayCategory dayCategory = dt.getDayCategory();
			// Only skips categories already in dest, so dest must be mutable and any duplicates it
			// already holds remain.
			if (!dest.contains(dayCategory)) {
				dest.add(dayCategory);
			}
		}
	}
	
	/**
	 * Finds a day timetable object for the specified day category ID.
	 */
	public static DayTimetable findDayTimetable(
			DayTimetable[] dayTimetables, String dayCategoryId) {
		
		DayTimetable result = null;
		
		for (DayTimetable dt : dayTimetables) {
			// Null timetables are skipped; the first match is returned, or null when none matches.
			if (dt == null)
				continue;
			if (dt.getDayCategory().getId().equals(dayCategoryId)) {
				result = dt;
				break;
			}
		}
		return result;
	}
}
