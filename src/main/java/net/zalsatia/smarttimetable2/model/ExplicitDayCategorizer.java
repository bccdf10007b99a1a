/*
 * Picks the day category that the period storage assigns to a given date-time, limited to the
 * candidate categories passed in. It collects the candidates' ids into an array, asks the storage
 * for a matching period, then maps that period's category id back to a candidate object.
 */
package net.zalsatia.smarttimetable2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the DayCategoryPeriodStorage to find an apropriate DayCategory for the target date.  
 * Returns null, if no category period has been found.
 *
 */
public class ExplicitDayCategorizer implements DayCategorizer {

	private DayCategoryPeriodStorage dayCategoryPeriodStorage;
	
	public ExplicitDayCategorizer(DayCategoryPeriodStorage dayCategoryPeriodStorage) {
		this.dayCategoryPeriodStorage = dayCategoryPeriodStorage;
	}
	
	@Override
	public DayCategory getDayCategory(DateTime datetime, Iterable<DayCategory> dayCategories)
			throws DayCategorizerException {
		
		List<String> dayCategoryIds = new ArrayList<String>();
		for (DayCategory dayCategory : dayCategories)
			dayCategoryIds.add(dayCategory.getId());
		String[] dayCategoryIdsArray = dayCategoryIds.toArray(new String[dayCategoryIds.size()]);
		
		try {
			// The loop below iterates dayCategories a second time, so the Iterable must yield the
			// same elements on each pass.
			DayCategoryPeriod period = dayCategoryPeriodStorage.find(datetime, dayCategoryIdsArray, true);
			if (period != null) {				
				for (DayCategory dayCategory : dayCategories) {
					// Returns the first candidate whose id matches; if no period is found or no
					// candidate matches, control falls through to return null.
					if (dayCategory.getId().equals(period.getDayCategoryId()))
						return dayCategory;
				}
			}
		} catch (StorageException e) {
			// Storage failures are rethrown wrapped, so callers only handle the categorizer's
			// exception type.
			throw new DayCategorizerException(e);
		}
		
		return null;
	}
}
