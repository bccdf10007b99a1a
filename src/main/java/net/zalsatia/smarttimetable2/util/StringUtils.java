/*
 * Builds separator-joined strings using TextUtils.join.
 */
package net.zalsatia.smarttimetable2.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * Repeats one value count times; for example, (",", "?", 3) gives "?,?,?", and a count of 0
     * gives an empty string, while a negative count makes the ArrayList constructor throw.
     */
    public static String join(String separator, String value, int count)
    {
        ArrayList<String> arrItems = new ArrayList<>(count);
        for (int index = 0; index < count; ++index)
        {
            arrItems.add(value);
        }
        return TextUtils.join(separator, arrItems);
    }

    public static String join(String keyPrefix, String separator, Object items[])
    {
        List<String> strItems = new ArrayList<>();
        for (Object item : items)
        {
            // Each item is prefixed with keyPrefix after toString(), so a null element throws a
            // NullPointerException.
            strItems.add(keyPrefix + item.toString());
        }
        return TextUtils.join(separator, strItems);
    }
}
