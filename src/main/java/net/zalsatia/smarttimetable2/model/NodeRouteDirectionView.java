package net.zalsatia.smarttimetable2.model;

import java.util.List;
import java.util.Map;

/**
 * Merges all node timetables related to each route / direction pair
 * and returms it as NodeTimetableViewRow.
 *
 */
public interface NodeRouteDirectionView {

	/**
	 * Returns all node timetables related to each route / direction pair
	 * linked to the particular node label identified by the passed id.
	 * @param nodeLabelId The id of the desired NodeLabel.
	 * @return A map containing corresponding Route-to-NodeTimetableViewRow lists, ordered by Route.ItemOrder in the map values. 
	 * In order to preserve the original order, the returned map should be instance of the LinkedHashMap class. 
	 * @throws StorageException Whenever the storage is not available.
	 */
	Map<Route, List<NodeTimetableViewRow>> findByNodeLabelId(String nodeLabelId) throws StorageException;
}
