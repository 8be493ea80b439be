package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * List helpers for the code that predates streams.
 */
public final class ListFilters {
    private ListFilters() {
    }

    /** Each element mapped, in order; null gives an empty list. */
    public static <T, R> ArrayList<R> map(List<T> list, Function<T, R> mapper) {
        ArrayList<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    /** The elements that pass, in order; null gives an empty list. */
    public static <T> ArrayList<T> filter(List<T> list, java.util.function.Predicate<Object> predicate) {
        ArrayList<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The first element that passes, or null; null gives null. */
    public static <T> T findFirst(List<T> list, java.util.function.Predicate<Object> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Gives each element to the action, in order; null does nothing. */
    public static <T> void forEach(List<T> list, androidx.core.util.Consumer<T> action) {
        if (list != null) {
            for (T item : list) {
                action.accept(item);
            }
        }
    }
}
