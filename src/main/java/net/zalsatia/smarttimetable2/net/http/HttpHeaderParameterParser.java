/*
 * Parses a run of "; name=value" header parameters into a map, reading through
 * HttpHeaderParameterReader. Each pass skips whitespace, requires a ';', reads a token name,
 * requires '=', and then reads a quoted or token value. A later duplicate name overwrites an
 * earlier one.
 */
package net.zalsatia.smarttimetable2.net.http;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class HttpHeaderParameterParser {

	
	public HttpHeaderParameterParser() {
		super();
	}
	
	public Map<String, String> parse(String header) throws ParseException {
		
		Map<String, String> parameters = new HashMap<>();
		HttpHeaderParameterReader reader = new HttpHeaderParameterReader(header);
		while (reader.hasMore()) {
			reader.skipWhitespaces();
			// Parsing stops quietly at the first non-';' character, leaving any rest unread; a
			// missing '=' throws ParseException instead.
			if (!reader.isChar(';'))
				break;
			reader.skipParameterSeparator();
			reader.skipWhitespaces();
			String parameterName = reader.readParameterName();
			reader.skipChar('=');
			String parameterValue = reader.readParameterValue();
			parameters.put(parameterName, parameterValue);
		}
		return parameters;
	}
}
