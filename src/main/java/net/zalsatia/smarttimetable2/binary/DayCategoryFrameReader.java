/*
 * Turns a day category frame ('C') into a DayCategory by scanning its child frames for an id ('I')
 * and a title ('L'), each decoded with BigEndianUnicode.
 */
package net.zalsatia.smarttimetable2.binary;

import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.util.BigEndianUnicode;

public class DayCategoryFrameReader {
	public final static byte MODIFIER_CODE = 'C';
	public final static byte DAY_CATEGORY_ID_MODIFIER_CODE = 'I';
	public final static byte DAY_CATEGORY_TITLE_MODIFIER_CODE = 'L';
	
	public static DayCategory read(BinaryFrame frame) {
		if (!canRead(frame.getModifierCode())) {
			return null;
		}

		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int dataLength = frame.getDataLength();
		int endIndex = frame.getEndIndex();
		// A missing child leaves an empty string, and a repeated child overwrites the earlier
		// value, so the last one wins.
		String title = "";
		String id = "";
		BinaryFrame childframe;
		
		// The scan is bounded by the parent's end index and stops once fewer than five bytes
		// remain before it.
		while ((childframe = BinaryFrame.read(buffer, dataOffset, endIndex)) != null) {
			int childFrameDataOffset = childframe.getDataOffset();
			int childFrameDataLength = childframe.getDataLength();
			
			if (DAY_CATEGORY_ID_MODIFIER_CODE == childframe.getModifierCode()) {
				id = BigEndianUnicode.getString(buffer, childFrameDataOffset, childFrameDataLength);
			} else if (DAY_CATEGORY_TITLE_MODIFIER_CODE == childframe.getModifierCode()) {
				title = BigEndianUnicode.getString(buffer, childFrameDataOffset, childFrameDataLength);
			} else {
				// Just ignore this frame.
			}
			
			// Every child, including unknown ones, is stepped over by its full length with the
			// header.
			dataOffset += childframe.getLength();
		}
				
		return new DayCategory(title, id);
	}
	
	public static boolean canRead(byte modifierCode) {
		return MODIFIER_CODE == modifierCode;
	}
}
