/*
 * A store of string values keyed by name; clear can run on its own or inside a given Transaction.
 */
package net.zalsatia.smarttimetable2.model;

public interface AttributeStorage {

	void clear() throws StorageException;
	
	void clear(Transaction tx) throws StorageException;
	
	String get(String name) throws StorageException;
	
	void set(String name, String value) throws StorageException;
	
}
