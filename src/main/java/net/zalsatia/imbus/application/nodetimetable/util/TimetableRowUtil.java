/*
 * Counts the rows of a collection whose type matches a given type, using one linear scan.
 */
package net.zalsatia.imbus.application.nodetimetable.util;

import java.util.Collection;

import net.zalsatia.imbus.application.nodetimetable.TimetableRow;
import net.zalsatia.imbus.application.nodetimetable.TimetableRowType;

public class TimetableRowUtil {
    private TimetableRowUtil() {

    }

    /**
     * A null type counts the rows whose type is null. An empty collection gives zero, and a null
     * collection throws.
     */
    public static int getCountByType(Collection<TimetableRow> rows, TimetableRowType type) {
        if (rows == null) {
            throw new NullPointerException("rows");
        }

        int count = 0;

        for (TimetableRow row : rows) {
            if (type == row.getType()) {
                count++;
            }
        }

        return count;
    }
}
