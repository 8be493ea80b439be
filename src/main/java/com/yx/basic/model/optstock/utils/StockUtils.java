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

    /**
     * The market as the trade server names it: upper case, and a crypto market by its exchange,
     * e.g. "hk" becomes "HK" and "cryptoosl" becomes "OSL".
     */
    public static String convertMarketToServer(String market) {
        if (market == null) {
            return "";
        }
        String name = isCryptosMarket(market) ? market.substring("crypto".length()) : market;
        return name.toUpperCase(java.util.Locale.ROOT);
    }
}
