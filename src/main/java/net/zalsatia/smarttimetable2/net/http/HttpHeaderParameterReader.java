/*
 * Moves a forward-only cursor over a header string and reads tokens, quoted strings and single
 * expected characters. The index only ever increases, and each read starts at the current
 * position. Character classes come from HttpChar.
 */
package net.zalsatia.smarttimetable2.net.http;

import java.text.ParseException;

public class HttpHeaderParameterReader {
	
	private static final char PARAMETER_SEPARATOR = ';';

	private String str;
	private int index;
	
	public HttpHeaderParameterReader(String str) {
		
		if (str == null)
			throw new NullPointerException("Argument 'str' must not be null.");
		this.str = str;
		this.index = 0;
	}
	
	public String readParameterName() {
		
		return readToken();		
	}
	
	public String readParameterValue() throws ParseException {
		
		// A value starting with '"' is read as a quoted string, otherwise as a token; a token read
		// returns "" when the current character is not a token character.
		return isChar('"') ? readQuotedString() : readToken();
	}
	
	public void skipWhitespaces() {
		
		while (hasMore() && HttpChar.isWhitespace(getChar()))
			next();
	}
	
	public void skipParameterSeparator() throws ParseException {

		skipChar(PARAMETER_SEPARATOR);
	}
	
	private String readToken() {
		
		StringBuilder sb = new StringBuilder();
		while (hasMore() && HttpChar.isToken(getChar())) {
			sb.append(getChar());
			next();
		}
		return sb.toString();
	}
	
	private String readQuotedString() throws ParseException {
		
		StringBuilder sb = new StringBuilder();
		if ('"' != getChar())
			throw new ParseException(String.format("Not a quoted string: %s", str), index);
		next();
		boolean escaping = false;
		while (hasMore()) {
			char chr = getChar();
			// A backslash makes the next character literal, so the quoted text "a\"b" yields a"b;
			// without a closing quote, the text collected up to the end is returned with no error.
			if (escaping) {
				sb.append(getChar());
				escaping = false;
			} else
				if ('"' == chr) {
					next();
					break;
				} else if ('\\' == chr)
					escaping = true;
				else
					sb.append(getChar());
			next();
		}
		return sb.toString();
	}
	
	/**
	 * Throws ParseException carrying the current index when the input has ended or holds a
	 * different character; only a match advances the cursor.
	 */
	public void skipChar(char chr) throws ParseException {
		
		if (!hasMore())
			throw new ParseException(String.format("Unexpected string end: %s", str), index);
		if (chr != getChar())
			throw new ParseException(String.format("Unexpected character: %s", str), index);
		next();
	}
	
	public boolean isChar(char c) {
		
		return hasMore() && c == getChar();
	}
	
	private boolean next() {
		
		index += 1;
		return hasMore();
	}
	
	public boolean hasMore() {
		
		return index < str.length();
	}
	
	private char getChar() {
		
		return str.charAt(index);
	}
	
}
