/*
 * Turns a collection frame ('E') into a list of DayTimetable objects. The frame's data begins with
 * a four-byte item count, and 'D' child frames follow, which DayTimetableFrameReader decodes one
 * at a time.
 */
package net.zalsatia.smarttimetable2.binary;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.util.BitConverter;

public class DayTimetableCollectionFrameReader {
	public final static byte MODIFIER_CODE = 'E';
	
	/**
	 * Returns null when no complete frame starts at beginIndex or when that frame is of another
	 * kind.
	 */
	public static List<DayTimetable> read(byte[] buffer, int beginIndex) {
		BinaryFrame dayTimetableCollectionFrame = BinaryFrame.read(buffer, beginIndex);
		if (dayTimetableCollectionFrame != null) {
			return read(dayTimetableCollectionFrame);
		}
		
		return null;
	}
	
	public static List<DayTimetable> read(BinaryFrame dayTimetableCollectionFrame) {
		if (!canRead(dayTimetableCollectionFrame.getModifierCode())) {
			return null;
		}

		byte[] buffer = dayTimetableCollectionFrame.getBuffer();
		int dataOffset = dayTimetableCollectionFrame.getDataOffset();
		int endIndex = dayTimetableCollectionFrame.getEndIndex();

		int itemCount = BitConverter.toInteger(buffer, dataOffset);
		// Every item is a child frame of at least 5 bytes, which limits the count.
		int capacity = Math.max(0, Math.min(itemCount, dayTimetableCollectionFrame.getDataLength() / 5));
		// The count only sizes the list. For example, a count of 1000 with 23 data bytes gives
		// capacity min(1000, 4) = 4, and a negative count gives 0.
		List<DayTimetable> itemCollection = new ArrayList<DayTimetable>(capacity);
		BinaryFrame childframe;
		int currentDataOffset = dataOffset + 4;

		// The loop ignores the count and reads children up to the frame's end; a child that
		// decodes to null is dropped, but the offset still moves past it.
		while ((childframe = BinaryFrame.read(buffer, currentDataOffset, endIndex)) != null) {
			DayTimetable item = DayTimetableFrameReader.read(childframe);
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
