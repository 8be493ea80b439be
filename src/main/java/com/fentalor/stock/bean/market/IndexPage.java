package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The index cards of a market page: the market's main indexes, their latest quotes, and the card
 * page shown.
 */
public class IndexPage {
    private final List<Stock> stocks = new ArrayList<>();
    private final Map<String, QuoteInfo> quotes = new HashMap<>();
    private final Map<String, TrendData> trends = new HashMap<>();
    private int pageSize;
    private int pageIndex;

    public IndexPage(String market) {
        if ("hs".equals(market)) {
            stocks.add(Stock.newStock("sh", "000001"));
            stocks.add(Stock.newStock("sz", "399001"));
            stocks.add(Stock.newStock("sz", "399006"));
        }
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public void updateQuote(QuoteInfo quoteInfo) {
        quotes.put(quoteInfo.getStock().getId(), quoteInfo);
    }

    /** Keeps the index's latest time-share line under its id. */
    public void updateTrend(TrendData trendData, String id) {
        trends.put(id, trendData);
    }

    /** The latest quote of the index at this position, or null before its first quote. */
    public QuoteInfo getQuote(int position) {
        return quotes.get(stocks.get(position).getId());
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
