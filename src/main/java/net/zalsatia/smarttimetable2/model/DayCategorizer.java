/*
 * Picks one day category for a date from given candidate categories.
 */
package net.zalsatia.smarttimetable2.model;

public interface DayCategorizer {

	DayCategory getDayCategory(DateTime date, Iterable<DayCategory> dayCategories) throws DayCategorizerException;
	
}
