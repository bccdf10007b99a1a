/*
 * Builds a request URL by putting a URL-encoded node id and route into the "{nodeId}" and
 * "{route}" placeholders of a template that is fixed at construction.
 */
package net.zalsatia.smarttimetable2.sip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SipUrlTemplateProcessor {
	private String urlTemplate;
	
	public SipUrlTemplateProcessor(String urlTemplate) {
		if (urlTemplate == null)
			throw new NullPointerException("urlTemplate");
		
		this.urlTemplate = urlTemplate;
	}
	
	public String evaluate(String nodeId, String route) throws UnsupportedEncodingException {
		// A null value becomes an empty string. URLEncoder uses form encoding, so "A B/C" becomes
		// "A+B%2FC". Encoded values hold no braces, so the node id cannot create a route
		// placeholder.
		String encodedNodeId = nodeId != null ? URLEncoder.encode(nodeId, encoding) : "";
		String encodedRoute = route != null ? URLEncoder.encode(route, encoding) : "";
		
		return urlTemplate
				.replace(nodeIdPlaceholder, encodedNodeId)
				.replace(routePlaceholder, encodedRoute);
	}
	
	private static final String encoding = "UTF-8";
	private static final String nodeIdPlaceholder = "{nodeId}";
	private static final String routePlaceholder = "{route}";
}
