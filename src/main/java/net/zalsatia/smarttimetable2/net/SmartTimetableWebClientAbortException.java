/*
 * Checked exception thrown when a download is stopped by abort().
 */
package net.zalsatia.smarttimetable2.net;

public class SmartTimetableWebClientAbortException extends Exception {

	public SmartTimetableWebClientAbortException() {
		super();
	}

}
