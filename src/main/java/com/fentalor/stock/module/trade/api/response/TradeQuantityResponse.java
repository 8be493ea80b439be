package com.fentalor.stock.module.trade.api.response;

/**
 * The maximum buy/sell quantities of a stock (TradeOrderListener.onQuantityLoaded).
 */
public class TradeQuantityResponse {
}
