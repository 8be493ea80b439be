package com.yx.quote.conduct.common;

public final class DomainModelDataUtil {
    private DomainModelDataUtil() {
    }

    /**
     * Prices arrive as integers with priceBase decimal places: the divisor that gives the price.
     */
    public static double priceBaseValue(int priceBase) {
        return Math.pow(10, priceBase);
    }
}
