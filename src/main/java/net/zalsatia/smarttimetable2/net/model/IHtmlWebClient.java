/*
 * Declares one call that returns a response as a string and may fail with I/O, parse or
 * interruption errors.
 */
package net.zalsatia.smarttimetable2.net.model;

import java.io.IOException;
import java.text.ParseException;

public interface IHtmlWebClient {
	public String getStringResponse() throws IOException, ParseException, InterruptedException;
}
