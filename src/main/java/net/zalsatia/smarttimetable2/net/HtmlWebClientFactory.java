/*
 * Creates HTML web clients that all share the connect and read timeouts given at construction.
 * Each call to create builds a new HtmlWebClient for the given URL and applies both timeouts to it
 * before returning it.
 */
package net.zalsatia.smarttimetable2.net;

import java.io.Serializable;
import java.net.URL;

import net.zalsatia.smarttimetable2.net.model.IHtmlWebClient;
import net.zalsatia.smarttimetable2.net.model.IHtmlWebClientFactory;

public class HtmlWebClientFactory implements IHtmlWebClientFactory, Serializable {

	private int connectTimeout;
	private int readTimeout;
	
	public HtmlWebClientFactory(final int connectTimeout, final int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	@Override
	public IHtmlWebClient create(final URL url) {
		// A new client is built on every call, so clients never share state beyond the two timeout
		// values copied here.
		HtmlWebClient client = new HtmlWebClient(url);
		client.setConnectTimeout(connectTimeout);
		client.setReadTimeout(readTimeout);
		return client;
	}
}
