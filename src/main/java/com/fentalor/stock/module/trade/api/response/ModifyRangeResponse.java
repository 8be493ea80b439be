package com.fentalor.stock.module.trade.api.response;

/**
 * The price range an order may be modified within (TradeOrderListener.onModifyRangeLoaded).
 */
public class ModifyRangeResponse {
}
