package net.zalsatia.smarttimetable2.model;

/**
 * Base node retrievieng operations.
 *
 */
public interface NodeStorage {

	/**
	 * Returns an available node by the passed id.
	 * @param id Node id.
	 * @return The entity object or null, if the requested node is not available.
	 * @throws StorageException Whenever the storage is not available.
	 */
	Node get(String id) throws StorageException;
}
