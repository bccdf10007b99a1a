/*
 * Builds a NodeTimetableDescription from an 'N' frame by scanning its children for a code ('O')
 * and a text ('P'), each decoded with BigEndianUnicode.
 */
package net.zalsatia.smarttimetable2.binary;

import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;
import net.zalsatia.smarttimetable2.util.BigEndianUnicode;

public class NodeTimetableDescriptionFrameReader {
	public final static byte MODIFIER_CODE = 'N';
	public final static byte CODE_MODIFIER_CODE = 'O';
	public final static byte TEXT_MODIFIER_CODE = 'P';
	
	public static NodeTimetableDescription read(BinaryFrame frame) {
		if (!canRead(frame.getModifierCode())) {
			return null;
		}

		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int endIndex = frame.getEndIndex();
		BinaryFrame childframe;
		// Unlike the day category reader, a missing child here stays null, and a repeated child
		// keeps the last value.
		String code = null;
		String text = null;

		while ((childframe = BinaryFrame.read(buffer, dataOffset, endIndex)) != null) {
			int childDataOffset = childframe.getDataOffset();
			int childDataLength = childframe.getDataLength();

			if (CODE_MODIFIER_CODE == childframe.getModifierCode()) {
				code = BigEndianUnicode.getString(buffer, childDataOffset, childDataLength);
			} else if (TEXT_MODIFIER_CODE == childframe.getModifierCode()) {
				text = BigEndianUnicode.getString(buffer, childDataOffset, childDataLength);
			} else {
				// Just ignore this frame.
			}

			// Unknown children are stepped over by their full length too, so later known children
			// are still found.
			dataOffset += childframe.getLength();
		}

		return new NodeTimetableDescription(code, text);
	}

	public static boolean canRead(byte modifierCode) {
		return MODIFIER_CODE == modifierCode;
	}
}
