/*
 * Declares lookups of day category periods for one date or an interval, each with name filter and
 * disabled-period flag.
 */
package net.zalsatia.smarttimetable2.model;

/**
 * Manages storing and retrieving DayCategoryPeriod objects.
 */
public interface DayCategoryPeriodStorage {

	DayCategoryPeriod find(DateTime date, String[] whitelistNames,
			boolean fetchDisabledPeriods) throws StorageException;
	
	DayCategoryPeriod[] findByIntersect(DateTime intervalBegin,
			DateTime intervalEnd, String[] whitelistNames,
			boolean fetchDisabledPeriods) throws StorageException;
	
}
