/*
 * Declares a factory that builds a web client for one request URL.
 */
package net.zalsatia.smarttimetable2.net.model;

import java.net.URL;

public interface IHtmlWebClientFactory {
	IHtmlWebClient create(URL requestUrl);
}
