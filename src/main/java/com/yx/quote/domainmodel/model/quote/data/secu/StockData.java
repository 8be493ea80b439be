package com.yx.quote.domainmodel.model.quote.data.secu;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** The figures of a derivative in a quote: the quote of the stock it is written on. */
public class StockData {
    private QuoteInfo relative_stock_data;
    /** The last trading day, yyyyMMdd. */
    private int last_trade_date;

    public QuoteInfo getRelative_stock_data() {
        return relative_stock_data;
    }

    public int getLast_trade_date() {
        return last_trade_date;
    }
}
