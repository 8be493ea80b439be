package com.fentalor.stock.utils;

/**
 * Number parsing for the server's decimal strings.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The value of the text, or 0 when it is null, empty or not a number. */
    public static double parseDouble(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0d;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
