/*
 * Checked exception for day categorization; its constructors take a message, a cause, both or
 * neither, as Exception does.
 */
package net.zalsatia.smarttimetable2.model;

public class DayCategorizerException extends Exception {

	private static final long serialVersionUID = 6339986404707228758L;

	public DayCategorizerException() {}
	
	public DayCategorizerException(String message, Throwable cause) {
		super(message, cause);
	}

	public DayCategorizerException(String message) {
		super(message);
	}

	public DayCategorizerException(Throwable cause) {
		super(cause);
	}
}
