package net.zalsatia.smarttimetable2.model;

/**
 * Stands for a storage transaction abstraction.
 * Declares operations available on the adapted storage transactions.  
 *
 */
public interface Transaction {
	
	boolean isCommitted();
	
	/**
	 * Commit and rollback both report failure through StorageException.
	 */
	void commit() throws StorageException;
	
	void rollback() throws StorageException;
}
