/*
 * Builds a DayTimetable from a 'D' frame's children: a day category frame and a time collection
 * frame go to their own readers, and any other child is skipped.
 */
package net.zalsatia.smarttimetable2.binary;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.DayCategory;
import net.zalsatia.smarttimetable2.model.DayTimetable;
import net.zalsatia.smarttimetable2.model.TimetableTime;

public class DayTimetableFrameReader {
	public final static byte MODIFIER_CODE = 'D';

	public static DayTimetable read(BinaryFrame frame) {
		if (!canRead(frame.getModifierCode())) {
			return null;
		}

		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int dataLength = frame.getDataLength();
		int endIndex = frame.getEndIndex();
		BinaryFrame childframe;
		DayCategory dayCategory = null;
		List<TimetableTime> timeList = null;

		while ((childframe = BinaryFrame.read(buffer, dataOffset, endIndex)) != null) {
			byte modifierCode = childframe.getModifierCode();

			// If the same kind of child appears twice, the later one replaces the earlier result.
			if (DayCategoryFrameReader.canRead(modifierCode)) {
				dayCategory = DayCategoryFrameReader.read(childframe);
			} else if (TimetableTimeCollectionFrameReader.canRead(modifierCode)) {
				timeList = TimetableTimeCollectionFrameReader.read(childframe);
			} else {
				// Just ignore.
			}

			dataOffset += childframe.getLength();
		}

		// A frame with no day category yields null, and the collection reader drops it; a missing
		// time list becomes an empty list.
		if (dayCategory != null) {
			if (timeList == null) {
				timeList = new ArrayList<TimetableTime>();
			}

			return new DayTimetable(dayCategory, timeList);
		} else {
			return null;
		}
	}

	public static boolean canRead(byte modifierCode) {
		return MODIFIER_CODE == modifierCode;
	}
}
