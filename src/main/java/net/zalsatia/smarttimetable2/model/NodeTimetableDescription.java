/*
 * Holds a mutable pair of a code and a text describing a node timetable, with value equality over
 * both fields and a "code - text" string form.
 */
package net.zalsatia.smarttimetable2.model;

/**
 * Used to define textual node timetable descriptions.
 * This class can be used for data transfer.  
 *
 */
public class NodeTimetableDescription {

	private String code;
	private String text;
	
	public NodeTimetableDescription(String code, String text) {
		this.code = code;
		this.text = text;
	}
	
	public NodeTimetableDescription() {		
	}
	
	public String getCode() {
		return code;
	}

	/**
	 * Code and text both feed equals and hashCode, so changing either while the object sits in a
	 * hash-based collection leaves it stored under its old hash.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Equal only for the same concrete class with matching code and text, where a null field
	 * equals only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeTimetableDescription other = (NodeTimetableDescription) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as a placeholder, so code "A" with null text gives "A - <null>".
		String codeDisplay = code != null ? code : "<null>";
		String textDisplay = text != null ? text : "<null>";
		return codeDisplay + " - " + textDisplay;
	}
}
