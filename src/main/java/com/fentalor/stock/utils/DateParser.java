package com.fentalor.stock.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    /** The time of a yyyyMMddHHmmssSSS text in milliseconds, or 0 when it does not parse. */
    public static long parseToMillis(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
