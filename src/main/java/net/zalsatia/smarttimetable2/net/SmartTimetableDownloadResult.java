/*
 * Outcome of a download attempt: whether a file was saved and, if so, which file.
 */
package net.zalsatia.smarttimetable2.net;

import java.io.File;

public class SmartTimetableDownloadResult {
	
	private boolean downloaded;
	private File downloadFile;
	
	/**
	 * Means no file was saved, for example when the response gave no usable attachment filename;
	 * the file is then null.
	 */
	public SmartTimetableDownloadResult() {
		this.downloaded = false;
		this.downloadFile = null;
	}
	
	public SmartTimetableDownloadResult(File downloadFile) {
		this.downloaded = true;
		this.downloadFile = downloadFile;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public File getDownloadFile() {
		return downloadFile;
	}

}
