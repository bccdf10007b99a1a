/*
 * Reads a Content-Disposition header value into a disposition type and a filename. The type is
 * everything before the first ';'. The filename is everything after the first "filename=".
 */
package net.zalsatia.smarttimetable2.net.http;

public class HttpHeaderContentDisposition {
	
	private String dispositionType;
	public String getDispositionType() { return dispositionType; }
	
	private String filename;
	public String getFilename() { return filename; }

	public HttpHeaderContentDisposition(String dispositionType, String filename) {
		this.dispositionType = dispositionType;
		this.filename = filename;
	}

	public static HttpHeaderContentDisposition parseHeaderValue(String headerValue) {
		
		if (headerValue == null)
			return null;
		String dispositionType = parseDispositionType(headerValue);
		String filename = parseFilename(headerValue);
		return new HttpHeaderContentDisposition(dispositionType, filename);
	}
	
	private static String parseDispositionType(String headerValue) {
		
		// "attachment; filename=a.zip" gives "attachment"; the text is not trimmed, so a leading
		// space would remain part of the type.
		int p = headerValue.indexOf(";");
		return p >= 0 ? headerValue.substring(0, p) : headerValue;
	}
	
	private static String parseFilename(String headerValue) {
		
		// Takes the rest of the whole header after "filename=", so "attachment; filename=a.zip"
		// yields "a.zip" and any quotes or later text stay in the value.
		int p = headerValue.indexOf("filename=");
		return p >= 0 ? headerValue.substring(p + "filename=".length()) : null;
	}

}
