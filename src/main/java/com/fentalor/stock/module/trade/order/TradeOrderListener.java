/*
 * Callbacks an order screen receives as trade data loads. They cover tab changes, the first,
 * updated and refreshed quotes, stock info, tradable quantity, modify range and order lists. The
 * last four bracket and report loading: start, finish, empty result and error.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

public interface TradeOrderListener {
    void onTabChanged(int index);

    void onQuoteLoaded(QuoteInfo quoteData);

    void onQuoteUpdated(QuoteInfo quoteData, boolean delay);

    void onQuoteRefresh(QuoteInfo quoteInfo);

    void onRefresh();

    void onStockInfoLoaded(StockTradeInfo stockTradeInfo);

    void onQuantityLoaded(TradeQuantityResponse tradeQuantityResponse);

    void onModifyRangeLoaded(ModifyRangeResponse modifyRangeResponse);

    void onOrdersLoaded(List internationalOrders);

    void onEmpty();

    void onError();

    void onLoadStart();

    void onLoadFinished();
}
