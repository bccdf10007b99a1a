package net.zalsatia.smarttimetable2.util;

import java.util.Iterator;

public class IterableArray<T> implements Iterable<T> {
    private ArrayIterator<T> iterator;

    public IterableArray(T[] arr) {
        iterator = new ArrayIterator<T>(arr);
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }
}
