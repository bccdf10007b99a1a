/*
 * Wraps an array so it can be used in a for-each loop; each iterator() call starts again from the
 * first element.
 */
package net.zalsatia.smarttimetable2.util;

import java.util.Iterator;

public class IterableArray<T> implements Iterable<T> {
    private T[] arr;

    public IterableArray(T[] arr) {
        this.arr = arr;
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayIterator<T>(arr);
    }
}
