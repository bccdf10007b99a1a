/*
 * Fetches an HTML page with one GET request and returns its body as a string. The timeouts come
 * from the setters, the status must be 200, and the charset is taken from the Content-Type charset
 * parameter, falling back to UTF-8.
 */
package net.zalsatia.smarttimetable2.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;

import net.zalsatia.smarttimetable2.io.StreamUtils;
import net.zalsatia.smarttimetable2.net.http.HttpHeaderContentType;
import net.zalsatia.smarttimetable2.net.model.IHtmlWebClient;

/**
 * Downloads an HTML document and decodes it in the charset its Content-Type names (UTF-8 if none).
 */
public class HtmlWebClient implements IHtmlWebClient {

	private static final String DEFAULT_CHARSET = "UTF-8";

	private URL url;
	/**
	 * Milliseconds; left at 0, HttpURLConnection waits without limit. Set both before calling
	 * getStringResponse.
	 */
	private int connectTimeout;
	private int readTimeout;
	
	public HtmlWebClient(URL url) {
		if (url == null)
			throw new NullPointerException("Argument 'url' must not be null.");
		this.url = url;
	}
	
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	@Override
	public String getStringResponse() throws IOException, ParseException {
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.addRequestProperty("Accept", "text/html");
			// Any status other than 200, such as 204 or 404, ends in an IOException naming the
			// code, reason and URL, for example HTTP 404 Not Found followed by the URL.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
				throw new IOException(String.format("HTTP %d %s: %s", responseCode, connection.getResponseMessage(), url));
			// Charset.forName throws for a name it does not know, so an unusual charset parameter
			// fails the request.
			Charset charset = Charset.forName(getCharset(connection.getContentType()));
			try (InputStream inputStream = connection.getInputStream()) {
				return StreamUtils.readAsString(inputStream, charset);
			}
		} finally {
			connection.disconnect();
		}
	}
	
	private static String getCharset(String contentTypeHeader) throws ParseException {
		HttpHeaderContentType contentType = HttpHeaderContentType.parseHeaderValue(contentTypeHeader);
		String charset = contentType != null ? contentType.getParameters().get("charset") : null;
		// No parsed header, no charset parameter, or an empty one all give UTF-8.
		return charset != null && !charset.isEmpty() ? charset : DEFAULT_CHARSET;
	}
}
