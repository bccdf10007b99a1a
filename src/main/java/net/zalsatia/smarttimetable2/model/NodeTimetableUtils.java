package net.zalsatia.smarttimetable2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for working with node timetables.
 *
 */
public class NodeTimetableUtils {

	/**
	 * Returns a collection of all distinct day categories having at least one day timetable within the timetables.  
	 * @param nodeTimetables Node timetables collection.
	 * @return Array containing distinct day categories having at least one day timetable within the timetables.
	 */
	public static DayCategory[] getDistinctDayCategories(Iterable<NodeTimetable> nodeTimetables) {
		
		List<DayCategory> result = new ArrayList<DayCategory>();
		for (NodeTimetable timetable : nodeTimetables) {
			for (DayTimetable dayTimetable : timetable.getDepartures()) {
				DayCategory dayCategory = dayTimetable.getDayCategory();
				// This relies on DayCategory.equals and keeps first-seen order. The linear
				// contains makes the scan quadratic in the number of distinct categories.
				if (!result.contains(dayCategory))
					result.add(dayCategory);
			}
		}
		
		return result.toArray(new DayCategory[result.size()]);
	}
}
