package net.zalsatia.imbus.application.nodetimetable;

/**
 * A row of the stop timetable list: a day category separator, the minutes of an hour or the live departures.
 */
public class TimetableRow {
	private TimetableRowType type;
	private String text;
	private String header;
	private Object object;
	
	public TimetableRow(TimetableRowType type, String text) {
		this(type, text, null);
	}
	
	public TimetableRow(TimetableRowType type, String text, String header) {
		this.type = type;
		this.text = text;
		this.header = header;
	}
	
	public TimetableRowType getType() {
		return type;
	}
	
	public String getText() {
		return text;
	}
	
	public String getHeader() {
		return header;
	}
	
	public Object getObject() {
		return object;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}
}
