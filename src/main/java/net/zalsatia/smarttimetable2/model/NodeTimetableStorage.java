/*
 * Declares node timetable lookups: a list by direction id, or one timetable by its id.
 */
package net.zalsatia.smarttimetable2.model;

import java.util.List;

public interface NodeTimetableStorage {

	List<NodeTimetable> findByDirectionId(String directionId) throws StorageException;
	
	NodeTimetable findById(String timetableId) throws StorageException;
}
