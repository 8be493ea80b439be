package com.fentalor.stock.module.trade.api.request;

/**
 * A change to a placed order (OrderTradeView.modifyOrder).
 */
public class ModifyOrderRequest {
}
