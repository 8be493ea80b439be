package com.fentalor.stock.module.trade.api.request;

/**
 * A new order (OrderTradeView.submitEntrustWithDialog).
 */
public class EntrustOrderRequest {
}
