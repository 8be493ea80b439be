package com.yx.basic.model.optstock.utils;

/**
 * Market checks on market codes.
 */
public final class StockUtils {
    private StockUtils() {
    }

    /** Shanghai and Shenzhen, also named together as "hs". */
    public static boolean isHSMarket(String market) {
        return "hs".equalsIgnoreCase(market) || "sh".equalsIgnoreCase(market) || "sz".equalsIgnoreCase(market);
    }

    /** Crypto exchanges are the markets whose code starts with "crypto", in any case. */
    public static boolean isCryptosMarket(String market) {
        return market != null && market.toLowerCase().startsWith("crypto");
    }
}
