package net.zalsatia.smarttimetable2.net.http;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class HttpHeaderParameterParser {

	
	public HttpHeaderParameterParser() {
		super();
	}
	
	public Map<String, String> parse(String header) throws ParseException {
		
		Map<String, String> r = new HashMap<>();
		HttpHeaderParameterReader reader = new HttpHeaderParameterReader(header);
		while (reader.hasMore()) {
			reader.skipWhitespaces();
			if (!reader.isChar(';'))
				break;
			reader.skipParameterSeparator();
			reader.skipWhitespaces();
			String parameterName = reader.readParameterName();
			reader.skipChar('=');
			String parameterValue = reader.readParameterValue();
			r.put(parameterName, parameterValue);
		}
		return r;
	}
}
