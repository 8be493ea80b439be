package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A plate panel of the concept or industry rank.
 */
public class HotPanelItem extends MarketItem {
    private final QuoteInfo quoteInfo;

    public HotPanelItem(String tag, QuoteInfo quoteInfo) {
        super(tag);
        this.quoteInfo = quoteInfo;
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }
}
