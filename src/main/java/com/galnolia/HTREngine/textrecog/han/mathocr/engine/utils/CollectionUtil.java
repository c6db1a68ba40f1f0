/*
 * Removes matching elements through the collection's own iterator, so the collection must support
 * Iterator.remove.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine.utils;

import java.util.Collection;
import java.util.Iterator;

import java8.util.function.Predicate;

public class CollectionUtil {
    /**
     * Removes the elements that match; true if any was removed.
     */
    public static <T> boolean removeIf(Collection<T> collection, Predicate<? super T> filter) {
        boolean removed = false;
        for (Iterator<T> it = collection.iterator(); it.hasNext(); ) {
            if (filter.test(it.next())) {
                // Removing through the iterator keeps the loop valid; an iterator without remove
                // throws UnsupportedOperationException.
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
