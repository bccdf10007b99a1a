/*
 * Finds the contiguous block of list positions whose labels have a first-char index between the
 * two inclusive bounds. The scan stops at the first label past the upper bound, so labels further
 * along are never considered, and the answer is only complete when the list is in ascending
 * first-char order.
 */
package net.zalsatia.smarttimetable2.util;

import java.util.List;

import net.zalsatia.smarttimetable2.model.IntegerRange;
import net.zalsatia.smarttimetable2.model.NodeLabel;

public class NodeLabelUtils {
    public static IntegerRange getItemIndexRange(List<NodeLabel> nodeLabels, int toFirstCharIndexMinIncluded, int toFirstCharIndexMaxIncluded) {
        if (nodeLabels == null) {
            throw new NullPointerException("NodeLabels argument must be not null.");
        }
        if (toFirstCharIndexMinIncluded > toFirstCharIndexMaxIncluded) {
            throw new IllegalArgumentException("toFirstCharIndex must be greater or equal to toFirstCharIndex");
        }
        int nodeCount = nodeLabels.size();
        int minIndex = -1;
        int maxIndex = -1;
        for (int index = 0; index < nodeCount; ++index) {
            NodeLabel nodeLabel = nodeLabels.get(index);

            // The block starts at the first label whose value reaches the lower bound.
            if (-1 == minIndex && nodeLabel.getFirstCharIndex() >= toFirstCharIndexMinIncluded) {
                minIndex = index;
            }
            // Once the block has started, it grows until a value exceeds the upper bound. With
            // values [0,2,2,5,7] and bounds 2..5, this gives minIndex 1 and maxIndex 3.
            if (minIndex >= 0) {
                if (nodeLabel.getFirstCharIndex() > toFirstCharIndexMaxIncluded) {
                    break;
                }
                maxIndex = index;
            }
        }
        IntegerRange range;
        // maxIndex can stay -1 when the first label at or above the lower bound already exceeds
        // the upper bound; with bounds 3..4 on the list above, minIndex is 3 but maxIndex is -1,
        // which gives EMPTY.
        if (minIndex >= 0 && maxIndex >= 0 && maxIndex >= minIndex)
        {
            range = new IntegerRange(minIndex, maxIndex);
        }
        else
        {
            range = IntegerRange.EMPTY;
        }
        return range;
    }

}
