/*
 * Removes in place every list element that matches a predicate and returns the removed elements.
 */
package net.zalsatia.smarttimetable2.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CollectionAlgorithms {

    private CollectionAlgorithms() {
    }

    public static <T> List<T> removeAll(List<T> list, Predicate<T> predicate) {
        LinkedList<Integer> removedIndexes = new LinkedList<Integer>();
        for (int i = 0; i < list.size(); ++i) {
            // addFirst keeps the indexes in descending order, so removing from the end first never
            // shifts an index still waiting; matches at 1 and 3 are removed as 3 then 1, and the
            // result is [item3, item1], the reverse of list order.
            if (predicate.match(list.get(i)))
                removedIndexes.addFirst(i);
        }
        ArrayList<T> removedItems = new ArrayList<T>(removedIndexes.size());
        for (int index : removedIndexes) {
            T item = list.get(index);
            removedItems.add(item);
            // index is an unboxed int, so this calls remove(int) rather than remove(Object).
            list.remove(index);
        }
        return removedItems;
    }

}
