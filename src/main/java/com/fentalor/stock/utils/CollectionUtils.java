package com.fentalor.stock.utils;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Collection helpers.
 */
public class CollectionUtils {

    /** Removes every element the filter accepts; true when any was removed. A null collection is left alone. */
    public static <T> boolean removeIf(Collection<T> collection, Predicate<? super T> filter) {
        return collection != null && collection.removeIf(filter);
    }
}
