/*
 * Read-only iterator that returns the elements of an array in index order.
 */
package net.zalsatia.smarttimetable2.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

    private T[] arr;
    /**
     * Position of the last element returned; -1 means none yet, which is why hasNext tests index +
     * 1.
     */
    private int index = -1;

    public ArrayIterator(T[] arr)
    {
        this.arr = arr;
    }

    @Override
    public boolean hasNext() {
        return index + 1 < arr.length;
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException("ArrayIterator has no more elements.");
        ++index;
        return arr[index];
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove operation is not supported.");
    }
}
