package com.fentalor.stock.module.trade.api.response;

/**
 * A stock's trade settings (TradeOrderListener.onStockInfoLoaded).
 */
public class StockTradeInfo {
}
