package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A row of the whole-market rank.
 */
public class AllStockItem extends StockItem {
    public AllStockItem(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
