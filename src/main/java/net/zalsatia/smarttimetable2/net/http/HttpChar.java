package net.zalsatia.smarttimetable2.net.http;

/**
 * Character classes of the HTTP header grammar (RFC 7230, section 3.2.6).
 */
public class HttpChar {

	private static final String TOKEN_SPECIAL_CHARS = "!#$%&'*+-.^_`|~";

	public static boolean isWhitespace(char c) {
		
		return c == ' ' || c == '\t';
	}
	
	public static boolean isToken(char c) {
		
		return (c >= 'a' && c <= 'z')
				|| (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9')
				|| TOKEN_SPECIAL_CHARS.indexOf(c) >= 0;
	}
}
