/*
 * Checked exception that carries an optional message and cause, with constructors that pass them
 * unchanged to Exception.
 */
package net.zalsatia.smarttimetable2.xml;

public class XmlSerializerException extends Exception {
	/**
	 * Fixed version ID, so serialized instances still deserialize while this value stays the same.
	 */
	private static final long serialVersionUID = 2535965223222549561L;
	
	public XmlSerializerException() {
	}

	public XmlSerializerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public XmlSerializerException(String detailMessage) {
		super(detailMessage);
	}

	public XmlSerializerException(Throwable throwable) {
		super(throwable);
	}
}
