/*
 * Converts a string collection to and from one tab-separated line.
 */
package net.zalsatia.imbus.application.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;

public class StringCollectionSerializer {

    private static final String DELIMITER = "\t";

    public String serialize(Collection<String> collection) {
        return TextUtils.join(DELIMITER, collection);
    }

    /**
     * The target is cleared first so that it ends with only the parsed items; an item that
     * contains a tab comes back as several items.
     */
    public void deserialize(String text, Collection<String> collection) {
        collection.clear();
        String[] strings = TextUtils.split(text, DELIMITER);
        Collections.addAll(collection, strings);
    }
}
