/*
 * Turns an 'M' frame into a list of NodeTimetableDescription objects. Its data holds a four-byte
 * item count followed by 'N' child frames, which NodeTimetableDescriptionFrameReader decodes one
 * by one.
 */
package net.zalsatia.smarttimetable2.binary;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.NodeTimetableDescription;
import net.zalsatia.smarttimetable2.util.BitConverter;

public class NodeTimetableDescriptionCollectionFrameReader {
	public final static byte MODIFIER_CODE = 'M';
	
	public static List<NodeTimetableDescription> read(byte[] buffer, int beginIndex) {
		BinaryFrame frame = BinaryFrame.read(buffer, beginIndex);
		if (frame != null) {
			return read(frame);
		}
		
		return null;
	}
	
	public static List<NodeTimetableDescription> read(BinaryFrame frame) {
		// A frame of another kind yields null, as does the byte-array overload when no complete
		// frame starts at beginIndex.
		if (MODIFIER_CODE != frame.getModifierCode()) {
			return null;
		}

		byte[] buffer = frame.getBuffer();
		int dataOffset = frame.getDataOffset();
		int endIndex = frame.getEndIndex();
		
		int itemCount = BitConverter.toInteger(buffer, dataOffset);
		// Every item is a child frame of at least 5 bytes, which limits the count.
		int capacity = Math.max(0, Math.min(itemCount, frame.getDataLength() / 5));
		// The count only sizes the list: a count of 50 with 12 data bytes gives capacity min(50,
		// 2) = 2.
		List<NodeTimetableDescription> dataCollection = new ArrayList<NodeTimetableDescription>(capacity);
		BinaryFrame childframe;
		int currentDataOffset = dataOffset + 4;

		// Children are read until fewer than five bytes remain, and any child that decodes to null
		// is skipped.
		while ((childframe = BinaryFrame.read(buffer, currentDataOffset, endIndex)) != null) {
			NodeTimetableDescription dataItem = NodeTimetableDescriptionFrameReader.read(childframe);
			if (dataItem != null) {
				dataCollection.add(dataItem);
			}
			
			currentDataOffset = currentDataOffset + childframe.getLength();
		}

		return dataCollection;
	}
}
