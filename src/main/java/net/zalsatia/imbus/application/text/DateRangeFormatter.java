/*
 * Builds a date range label from two optional DateTimes, rendering each as yyyy.MM.dd, with "od"
 * before the start date and "do" before the end date.
 */
package net.zalsatia.imbus.application.text;

import android.text.format.DateFormat;

import net.zalsatia.smarttimetable2.model.DateTime;

public class DateRangeFormatter {
    /**
     * Either bound may be null, and both null gives an empty string; only "to" set gives "do "
     * plus its date, and both set give "od <from> do <to>".
     */
    public static String format(DateTime from, DateTime to) {
        StringBuilder stringBuilder = new StringBuilder();
        if (from != null) {
            stringBuilder.append("od ");
            // DateFormat.format reads getTicks() as epoch milliseconds, shown in the device time
            // zone.
            stringBuilder.append(DateFormat.format("yyyy.MM.dd", from.getTicks()).toString());
        }
        if (to != null) {
            // The separating space is added only when a start date was written.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append("do ");
            stringBuilder.append(DateFormat.format("yyyy.MM.dd", to.getTicks()).toString());
        }
        return stringBuilder.toString();
    }
}
