/*
 * Turns a 'U' frame into a list of TimetableTime items. Its data starts with a four-byte item
 * count, and 'T' child frames follow, each decoded by TimetableTimeFrameReader.
 */
package net.zalsatia.smarttimetable2.binary;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.TimetableTime;
import net.zalsatia.smarttimetable2.util.BitConverter;

public class TimetableTimeCollectionFrameReader {
	public final static byte MODIFIER_CODE = 'U';
	
	public static List<TimetableTime> read(BinaryFrame frame) {
		if (!canRead(frame.getModifierCode())) {
			return null;
		}

		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int endIndex = frame.getEndIndex();

		int itemCount = BitConverter.toInteger(buffer, dataOffset);
		// Every item is a child frame of at least 5 bytes, which limits the count.
		int capacity = Math.max(0, Math.min(itemCount, frame.getDataLength() / 5));
		// The count only sizes the list: 7 with 10 data bytes gives min(7, 2) = 2.
		List<TimetableTime> itemCollection = new ArrayList<TimetableTime>(capacity);
		BinaryFrame childframe;
		int currentDataOffset = dataOffset + 4;

		// The loop runs to the frame's end, not to the count, and children that decode to null are
		// dropped.
		while ((childframe = BinaryFrame.read(buffer, currentDataOffset, endIndex)) != null) {
			TimetableTime item = TimetableTimeFrameReader.read(childframe);
			if (item != null) {
				itemCollection.add(item);
			}
			
			currentDataOffset = currentDataOffset + childframe.getLength();
		}

		return itemCollection;
	}
	
	public static boolean canRead(byte modifierCode) {
		return MODIFIER_CODE == modifierCode;
	}
}
