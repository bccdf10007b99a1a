/*
 * Pairs a fetched HTML string with an exception, both fixed at construction; either may be null.
 */
package net.zalsatia.imbus.application.nodetimetable;

public class SipTimetableResult {
	private String html;
	private Exception exception;
	
	public SipTimetableResult(String html, Exception exception) {
		this.html = html;
		this.exception = exception;
	}
	
	public String getHtml() {
		return html;
	}
	
	public Exception getException() {
		return exception;
	}
}
