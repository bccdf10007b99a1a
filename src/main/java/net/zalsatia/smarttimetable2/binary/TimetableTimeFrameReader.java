/*
 * Reads a 'T' frame as two raw bytes, hour then minute, followed by an optional comment in
 * BigEndianUnicode.
 */
package net.zalsatia.smarttimetable2.binary;

import net.zalsatia.smarttimetable2.model.TimetableTime;
import net.zalsatia.smarttimetable2.util.BigEndianUnicode;

public class TimetableTimeFrameReader {
	public final static byte MODIFIER_CODE = 'T';
	
	public static TimetableTime read(BinaryFrame frame) {
		if (!canRead(frame.getModifierCode())) {
			return null;
		}
		
		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int dataLength = frame.getDataLength();
		// Fewer than two data bytes cannot hold hour and minute, so null is returned, and the
		// collection reader skips it.
		if (dataLength < 2) {
			return null;
		}
		
		byte hour = buffer[dataOffset];
		byte minute = buffer[dataOffset + 1];
		String comment = "";
		
		// For example, 6 data bytes leave a 4-byte comment after the hour and minute bytes.
		int commentLength = dataLength - 2;
		
		if (commentLength > 0) {
			comment = BigEndianUnicode.getString(buffer, dataOffset + 2, commentLength);
		}
		
		return new TimetableTime(hour, minute, comment);
	}
	
	public static boolean canRead(byte modifierCode) {
		return MODIFIER_CODE == modifierCode;
	}
}
