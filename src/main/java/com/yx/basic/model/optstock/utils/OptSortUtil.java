package com.yx.basic.model.optstock.utils;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.Collections;
import java.util.List;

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

    /**
     * Sorts the stocks by a column of their latest watchlist quote: sortType 0 the change rate,
     * 1 the price, 2 the change; sortOrder 1 ascending, 2 descending, 0 leaves the list as it is.
     * Stocks without a quote go last.
     */
    @SuppressWarnings("unchecked")
    public static void sortStockByRankIndex(List stocks, int sortOrder, int sortType) {
        if (sortOrder == 0) {
            return;
        }
        Collections.sort((List<Stock>) stocks, (s1, s2) -> {
            Double v1 = rankValue(s1, sortType);
            Double v2 = rankValue(s2, sortType);
            if (v1 == null || v2 == null) {
                return v1 == null ? (v2 == null ? 0 : 1) : -1;
            }
            return sortOrder == 1 ? Double.compare(v1, v2) : Double.compare(v2, v1);
        });
    }

    /** The same order in every group. */
    public static void sortStockByRankIndex(List stocks, int sortOrder, int sortType, int groupId) {
        sortStockByRankIndex(stocks, sortOrder, sortType);
    }

    private static Double rankValue(Stock stock, int sortType) {
        QuoteInfo info = SingleManager.getOptStockManager().getQuote(stock.getId());
        if (info == null || info.getQuote_data() == null) {
            return null;
        }
        switch (sortType) {
            case 1:
                return info.getQuote_data().getNow();
            case 2:
                return info.getQuote_data().getChange();
            default:
                return info.getQuote_data().getRoc();
        }
    }
}
