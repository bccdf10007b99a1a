/*
 * Holds the download mode value sent as the request's mode parameter.
 */
package net.zalsatia.smarttimetable2.net;

public class DownloadMode {
	
	public static final String LATEST = "latest";

}
