/*
 * Downloads the latest timetable archive over HTTP and saves it in a download directory.
 * downloadLatest builds the request URL from the base URL, client id, mode and optional client
 * timestamp, then connects with 10-second timeouts and asks for a zip body. handleResponse accepts
 * only a zip content type with an attachment filename. It streams the body into a ".tmp" file
 * through the output stream factory and then renames that file to the final name. Progress is
 * reported into a shared progress object, and abort(), callable from another thread, sets a flag
 * that is checked between steps and after every chunk read.
 */
package net.zalsatia.smarttimetable2.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.zalsatia.imbus.application.io.OutputStreamFromFileFactory;
import net.zalsatia.smarttimetable2.net.http.HttpHeaderContentDisposition;

public class SmartTimetableWebClient {
	
	private static final int BUFFER_SIZE = 16 * 1024;
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	
	private String url;
	private String client;
	private OutputStreamFromFileFactory outputStreamFactory;
	/**
	 * Volatile so that a call to abort() from another thread is seen by the download loop running
	 * on the downloading thread.
	 */
	private volatile boolean abort;
	
	public SmartTimetableWebClient(String url, String client, OutputStreamFromFileFactory outputStreamFactory) throws IOException {
		if (outputStreamFactory == null)
			throw new NullPointerException();
		this.url = url;
		this.client = client;
		this.outputStreamFactory = outputStreamFactory;
	}
	
	public SmartTimetableDownloadResult downloadLatest(String downloadDirectory, String clientTimestamp, SmartTimetableDownloadProgress progress)
																			throws IOException, SmartTimetableWebClientAbortException {
		// Clears any abort left from an earlier download, so a new call is not cancelled at once.
		abort = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(getFullUrl(DownloadMode.LATEST, clientTimestamp)).openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.addRequestProperty("Accept", "application/zip");
			connection.connect();
			throwIfAborted();
			return handleResponse(connection, downloadDirectory, progress);
		} finally {
			// Runs on success, on IOException and on abort, so the connection is always released.
			if (connection != null)
				connection.disconnect();
		}
	}
		
	public void abort() {
		abort = true;
	}
	
	public SmartTimetableDownloadResult handleResponse(HttpURLConnection connection, String downloadDirectory, SmartTimetableDownloadProgress progress)
			throws IOException, SmartTimetableWebClientAbortException {

		// Exact comparison: "application/zip; charset=x" does not match, and the method returns
		// null rather than a result object.
		if (IsZipContentType(connection.getContentType())) {
			File downloadFile = getDownloadFile(connection, downloadDirectory);
			if (downloadFile == null)
				return new SmartTimetableDownloadResult();
			// Writing under "name.tmp" and renaming afterwards means the final file never appears
			// half written; an aborted or failed transfer leaves at most the temporary file.
			File tempDownloadFile = new File(downloadFile.getPath() + ".tmp");
			downloadFile(connection, tempDownloadFile, progress);
			if (!tempDownloadFile.renameTo(downloadFile))
				throw new IOException(String.format("Could not rename %s to %s", tempDownloadFile, downloadFile));
			return (new SmartTimetableDownloadResult(downloadFile));
		} else
			return null;
	}
		
	private void downloadFile(HttpURLConnection connection, File downloadFile, SmartTimetableDownloadProgress progress)
			throws IOException, SmartTimetableWebClientAbortException {
		
		throwIfAborted();
		// Deletes a leftover temporary file from an earlier attempt before a new stream is opened
		// on it.
		if (downloadFile.exists())
			downloadFile.delete();
		
		try (OutputStream outputStream = outputStreamFactory.create(downloadFile, false)) {
			// HttpURLConnection returns -1 when the length is unknown, so progress may report a
			// file size of -1.
			int contentLength = connection.getContentLength();
			if (progress != null)
				synchronized(progress) { progress.setFileSize(contentLength); }
			try (InputStream inputStream = connection.getInputStream()) {
				int position = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead;
				// The buffer is never empty, so read returns a positive count or -1 at end of
				// stream, which ends the loop.
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					// Checked after each read and before the chunk is written, so an abort stops
					// within one buffer of 16 KB.
					throwIfAborted();
					outputStream.write(buffer, 0, bytesRead);
					position += bytesRead;
					if (progress != null)
						synchronized(progress) { progress.setPosition(position); }
				}
			}
		}
	}
	
	private static boolean IsZipContentType(String contentType) {
		return "application/zip".equals(contentType);
	}
	
	private File getDownloadFile(HttpURLConnection connection, String downloadDirectory) {
		
		HttpHeaderContentDisposition disposition = HttpHeaderContentDisposition.parseHeaderValue(connection.getHeaderField("Content-Disposition"));
		if ((disposition != null) && "attachment".equals(disposition.getDispositionType())) {
			String filename = disposition.getFilename();
			if (filename != null) {
				// getName keeps only the last path element, so "dir/x.zip" or "../x.zip" becomes
				// "x.zip" and the file stays inside the download directory.
				filename = new File(filename).getName();
				// Empty, "." or ".." names cannot serve as a file in the directory, so the result
				// reports that nothing was downloaded.
				if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename))
					return null;
			}
			return filename != null ? new File(downloadDirectory, filename) : null;
		}
		return null;
	}
	
	private String getFullUrl(String mode, String clientTimestamp) throws UnsupportedEncodingException {
		
		String modeEncoded = URLEncoder.encode(mode, "UTF-8");
		// Example: client "abc" and timestamp "t1" give
		// "U?client=abc&mode=latest&client_timestamp=t1" for base U; without either,
		// "U?mode=latest".
		String clientIdPart = client != null ? String.format("client=%s&", URLEncoder.encode(client, "UTF-8")) : "";
		String clientTimestampPart = clientTimestamp != null ? String.format("&client_timestamp=%s", URLEncoder.encode(clientTimestamp, "UTF-8")) : "";
		return String.format("%s?%smode=%s%s", url, clientIdPart, modeEncoded, clientTimestampPart);
	}
	
	private void throwIfAborted() throws SmartTimetableWebClientAbortException {
		if (abort)
			throw new SmartTimetableWebClientAbortException();
	}
	
}
