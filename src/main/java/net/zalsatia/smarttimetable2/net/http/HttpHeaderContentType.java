/*
 * Splits a Content-Type header value into a trimmed media type and a map of parameters. Text after
 * the first ';' is handed to the parameter parser. A null header yields null, and a header without
 * ';' yields an empty parameter map rather than null.
 */
package net.zalsatia.smarttimetable2.net.http;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class HttpHeaderContentType {
	
	private String mediaType;
	public String getMediaType() { return mediaType; }
	
	private Map<String, String> parameters;
	public Map<String, String> getParameters() { return parameters; }

	public HttpHeaderContentType(String mediaType, Map<String, String> parameters) {
		this.mediaType = mediaType;
		this.parameters = parameters;
	}

	public static HttpHeaderContentType parseHeaderValue(String headerValue) throws ParseException {
	
		if (headerValue == null)
			return null;
		String mediaType = null;
		Map<String, String> parameters = new HashMap<>();
		int p = headerValue.indexOf(';');
		if (p >= 0) {
			mediaType = headerValue.substring(0, p).trim();
			// The substring starts at the ';' itself, because the parameter parser expects every
			// parameter to begin with a separator; "application/zip; charset=utf-8" yields the map
			// {charset=utf-8}.
			String parametersStr = headerValue.substring(p);
			parameters = new HttpHeaderParameterParser().parse(parametersStr);
		} else {
			mediaType = headerValue.trim();
		}
		return new HttpHeaderContentType(mediaType, parameters);
	} 

}
