package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.base.DomainModelStream;

/**
 * Hears the watchlist's quotes: each answer of the quote server for the watched stocks.
 */
public interface OnQuoteReceivedListener {
    void onQuoteReceived(DomainModelStream stream);
}
