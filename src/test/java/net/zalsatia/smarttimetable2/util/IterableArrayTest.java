/*
 * Checks that IterableArray yields its elements in order and that a second for-each pass starts
 * again at the first element, so each iterator() begins afresh.
 */
package net.zalsatia.smarttimetable2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IterableArrayTest {

    @Test
    public void iteratesFromTheStartEachTime() {
        IterableArray<String> array = new IterableArray<>(new String[] {"a", "b"});
        for (int pass = 0; pass < 2; pass++) {
            StringBuilder seen = new StringBuilder();
            for (String item : array) {
                seen.append(item);
            }
            assertEquals("ab", seen.toString());
        }
    }
}
