package net.zalsatia.smarttimetable2.model;

import java.util.Collection;
import java.util.List;

/**
 * Provides Route retrievieng operations.
 *
 */
public interface RouteStorage {

	/**
	 * Returns all Route entities of the particular category.
	 * @param category Route category.
	 * @return Route entity objects of the particular category, ordered according to the Route.ItemOrder.
	 */
	List<Route> findByCategory(String category) throws StorageException;
	
	/**
	 * Returns Route entities having one from the passed titles, ordered according to the Route.ItemOrder.
	 * @param titles Route title collection.
	 * @return Route entity objects having one from the passed titles, ordered according to the Route.ItemOrder.
	 */
	List<Route> findByTitles(Collection<String> titles) throws StorageException;	
}
