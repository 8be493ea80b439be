package com.fentalor.stock.utils;

/**
 * Number and currency helpers for amounts and ids the server sends as text.
 */
public class CurrencyUtils {

    /**
     * The whole number in text, or 0 when the text is empty or not a whole number.
     */
    public static long parseValue(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
