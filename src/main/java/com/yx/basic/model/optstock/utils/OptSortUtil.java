package com.yx.basic.model.optstock.utils;

import com.yx.quote.domainmodel.model.Stock;

/**
 * Orders of the watchlist.
 */
public final class OptSortUtil {
    /** Smart sort groups the watchlist by market in this order (Shanghai and Shenzhen as one, "hs"); other markets come last. */
    private static final String[] MARKET_ORDER = {"hk", "us", "hs", "usoption"};

    private OptSortUtil() {
    }

    /** Compares two stocks by their market's place in the smart-sort order. */
    public static int sortByMarket(Stock s1, Stock s2) {
        return Integer.compare(marketIndex(s1), marketIndex(s2));
    }

    private static int marketIndex(Stock stock) {
        String market = StockUtils.isHSMarket(stock.getMarket()) ? "hs" : stock.getMarket();
        for (int i = 0; i < MARKET_ORDER.length; i++) {
            if (MARKET_ORDER[i].equals(market)) {
                return i;
            }
        }
        return MARKET_ORDER.length;
    }
}
