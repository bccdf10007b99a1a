/*
 * Scans a label list once for the run of labels whose first char index falls in a window,
 * returning their index span.
 */
package net.zalsatia.imbus.application.util;

import java.util.List;

import net.zalsatia.smarttimetable2.model.IntegerRange;
import net.zalsatia.smarttimetable2.model.NodeLabel;

public class NodeLabelUtils {
	// Returns the range of label indices whose first char index lies within [fromFirstCharIndex, toFirstCharIndex].
	public static IntegerRange getItemIndexRange(List<NodeLabel> nodeLabels, int fromFirstCharIndex, int toFirstCharIndex) {
		if (nodeLabels == null)
			throw new NullPointerException("NodeLabels argument must be not null.");
		if (fromFirstCharIndex > toFirstCharIndex)
			throw new IllegalArgumentException("toFirstCharIndex must be greater or equal to toFirstCharIndex");
		
		int size = nodeLabels.size();
		int itemIndexFrom = -1;
		int itemIndexTo = -1;
		NodeLabel nodeLabel;

		for (int i = 0; i < size; ++i) {
			nodeLabel = nodeLabels.get(i);
			
			if (-1 == itemIndexFrom && nodeLabel.getFirstCharIndex() >= fromFirstCharIndex) {
				itemIndexFrom = i;
			}
			
			// After a start is found, each label extends the end until one exceeds
			// toFirstCharIndex, which stops the scan.
			if (itemIndexFrom >= 0) {
				if (nodeLabel.getFirstCharIndex() > toFirstCharIndex)
					break;
				itemIndexTo = i;
			}
		}
		
		// Example: first chars 0,5,9,14 and window 4..10 give range 1..2; window 4..4 sets start 1
		// but no end, so EMPTY.
		return itemIndexFrom >= 0 && itemIndexTo >= 0 && itemIndexTo >= itemIndexFrom ? new IntegerRange(itemIndexFrom, itemIndexTo) : IntegerRange.EMPTY;
	}
}
