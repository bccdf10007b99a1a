/*
 * Checked exception that carries a message text reported by the server.
 */
package net.zalsatia.smarttimetable2.net;

public class ServerMessageException extends Exception {

	private static final long serialVersionUID = -405536768337195557L;

	public ServerMessageException(String message) {
		super(message);
	}

}
