package net.zalsatia.smarttimetable2.model;

/**
 * Manages storing and retrieving {@link DayCategory} objects.
 */
public interface DayCategoryStorage {

	/**
	 * Looks up a single day category by its ID; lookup failures come as StorageException.
	 */
	DayCategory find(String dayCategoryId) throws StorageException;
	
}
