/*
 * Flattens one quote into the display values of a rank row. Market, code and name come from the
 * quote's stock, while price, change text and colour come from QuoteFormatter, and all of them are
 * computed once at construction.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import formatter.QuoteFormatter;

/**
 * A stock row of a rank section, with its quote's texts and colour.
 */
public class StockItem extends MarketItem {
    public final String market;
    public final String code;
    public final String name;
    public final String price;
    public final String change;
    public final int color;
    public final QuoteInfo quoteInfo;

    /**
     * Calls quoteInfo.getStock() three times, so both the quote and its stock must be non-null
     * here or the constructor throws NullPointerException.
     */
    public StockItem(String tag, QuoteInfo quoteInfo) {
        super(tag);
        this.quoteInfo = quoteInfo;
        market = quoteInfo.getStock().getMarket();
        code = quoteInfo.getStock().getCode();
        name = quoteInfo.getStock().getName();
        price = QuoteFormatter.formatPrice(quoteInfo);
        change = QuoteFormatter.formatRoc(quoteInfo);
        color = QuoteFormatter.getRocColor(quoteInfo);
    }
}
