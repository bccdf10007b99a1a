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
	
	public String evaluate(String reqExam, String reqGroup) throws UnsupportedEncodingException {
		String encReqExam = reqExam != null ? URLEncoder.encode(reqExam, encoding) : "";
		String encReqGroup = reqGroup != null ? URLEncoder.encode(reqGroup, encoding) : "";
		
		String evaldUrl = urlTemplate
				.replace(nodeIdPlaceholder, encReqExam)
				.replace(routePlaceholder, encReqGroup);
		
		return evaldUrl;
	}
	
	private static final String encoding = "UTF-8";
	private static final String nodeIdPlaceholder = "{nodeId}";
	private static final String routePlaceholder = "{route}";
}
