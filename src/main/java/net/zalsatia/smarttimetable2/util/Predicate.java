/*
 * Single-method test that CollectionAlgorithms.removeAll uses to choose which elements to remove.
 */
package net.zalsatia.smarttimetable2.util;

public interface Predicate<T> {
    boolean match(T object);
}
