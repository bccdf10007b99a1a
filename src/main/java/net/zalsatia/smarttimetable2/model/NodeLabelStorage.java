package net.zalsatia.smarttimetable2.model;

import java.util.Collection;
import java.util.List;

/**
 * Base node label retrievieng operations.
 *
 */
public interface NodeLabelStorage {

	/**
	 * Returns all available node labels ordered according to the item order.
	 * @return List of entity objects.
	 */
	List<NodeLabel> getAll() throws StorageException;
	
	/**
	 * Returns node labels with the first char indices in the passed range inclusively, ordered according to the item order.
	 * @param firstCharIndexFrom The index of the first char (inclusively).
	 * @param firstCharIndexTo The index of the last char (inclusively). If unknown, pass: int.MAX_INT.
	 * @return List of entity objects.
	 * @throws StorageException Whenever the storage is not available. 
	 */
	List<NodeLabel> findByFirstCharIndices(int firstCharIndexFrom, int firstCharIndexTo) throws StorageException;
	
	/**
	 * Returns node labels, having one from the passed titles, ordered according to the item order.
	 * @param texts Node label text collection.
	 * @return List of entity objects.
	 */
	List<NodeLabel> findByTexts(Collection<String> texts) throws StorageException;
}
