package net.zalsatia.smarttimetable2.model;

import java.util.ArrayList;
import java.util.List;

public final class DayCategoryPeriodUtils {

	private DayCategoryPeriodUtils() {
		
	}
	
	/**
	 * Filters the specified DayCategoryPeriod array retaining leading elements
	 * for which the "to" and "from" dates are consistent. If any inconsistencies
	 * occur, the rest of the elements are dismissed.
	 */
	public static DayCategoryPeriod[] getLongestConsistentPeriods(DayCategoryPeriod[] periods) {
		List<DayCategoryPeriod> resultList = new ArrayList<>();
		
		// Arrays of zero or one element are returned as the same instance; null gives an empty
		// array.
		if (periods != null && periods.length > 1) {
			resultList.add(periods[0]);
			
			DayCategoryPeriod prev = periods[0];
			
			for (int i = 1; i < periods.length; i++) {
				DayCategoryPeriod curr = periods[i];
				
				// Periods chain only when one's end equals the next one's start exactly; the first
				// gap or overlap ends the result.
				if (prev.getTo().equals(curr.getFrom())) {
					resultList.add(curr);
				}
				else {
					break;
				}
			
				prev = curr;
			}
		}
		else if (periods != null) {
			return periods;
		}
		
		return resultList.toArray(new DayCategoryPeriod[resultList.size()]);
	}
	
}
