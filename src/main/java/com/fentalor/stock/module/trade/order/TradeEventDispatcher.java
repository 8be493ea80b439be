/*
 * Static helpers named after TradeOrderListener callbacks that take a listener plus an optional
 * payload. Each method body is empty, so calling one never reaches the listener.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * 默认的空回调实现
 */
public abstract class TradeEventDispatcher {
    public static void notifyQuoteLoaded(TradeOrderListener listener, QuoteInfo quoteData) {
    }

    public static void notifyQuoteUpdated(TradeOrderListener listener, QuoteInfo quoteData) {
    }

    public static void notifyEmpty(TradeOrderListener listener) {
    }

    public static void notifyError(TradeOrderListener listener) {
    }

    public static void notifyOrdersLoaded(TradeOrderListener listener, List data) {
    }

    public static void notifyModifyRangeLoaded(TradeOrderListener listener,
                                               ModifyRangeResponse response) {
    }
}
