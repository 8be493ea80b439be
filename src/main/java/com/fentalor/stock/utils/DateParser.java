package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the search and rank pages.
 */
public final class DateParser {

    private DateParser() {
    }

    /** The array without the entries equal to value, in their order. */
    public static String[] remove(String[] array, String value) {
        List<String> kept = new ArrayList<>();
        for (String item : array) {
            if (!value.equals(item)) {
                kept.add(item);
            }
        }
        return kept.toArray(new String[0]);
    }
}
