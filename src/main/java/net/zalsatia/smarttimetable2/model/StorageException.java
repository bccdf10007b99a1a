/*
 * Checked exception that wraps the cause of a storage failure.
 */
package net.zalsatia.smarttimetable2.model;

public class StorageException extends Exception {

	private static final long serialVersionUID = 3184925732291537604L;

	public StorageException(Throwable cause) {
		super(cause);
	}
}
