/*
 * Helpers that read or search day categories by their IDs.
 */
package net.zalsatia.smarttimetable2.model;

import java.util.ArrayList;
import java.util.List;

public class DayCategoryUtils {

	/**
	 * Returns DayCategory ID array.
	 */
	public static String[] getDayCategoryIds(Iterable<DayCategory> dayCategories) {
		// IDs keep the iteration order and duplicates are not removed.
		List<String> result = new ArrayList<>();
		
		for (DayCategory dc : dayCategories) {
			result.add(dc.getId());
		}
		
		return result.toArray(new String[result.size()]);
	}

	public static int indexOf(List<DayCategory> dayCategories, String dayCategoryId) {
		for (int i = 0; i < dayCategories.size(); i++) {
			DayCategory dc = dayCategories.get(i);
			// Null entries are skipped rather than failing; the index of the first match is
			// returned, or -1 when none matches.
			if (dc != null && dc.getId().equals(dayCategoryId)) {
				return i;
			}
		}
		return -1;
	}
	
}
