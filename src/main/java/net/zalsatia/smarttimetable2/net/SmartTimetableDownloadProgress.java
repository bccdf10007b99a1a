/*
 * Download position and total size, written by the web client during a transfer and read by
 * callers.
 */
package net.zalsatia.smarttimetable2.net;

public class SmartTimetableDownloadProgress {

	private int position = 0;
	private int fileSize = 0;
	
	public SmartTimetableDownloadProgress() {
		super();
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getFileSize() {
		return fileSize;
	}
	
	/**
	 * Setters are protected, so only subclasses and classes in this package, such as the web
	 * client, can write values; the client does so while holding this instance's lock.
	 */
	protected void setPosition(int position) {
		this.position = position;
	}
	
	protected void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	

}
