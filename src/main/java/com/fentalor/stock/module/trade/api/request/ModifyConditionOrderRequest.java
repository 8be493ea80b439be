package com.fentalor.stock.module.trade.api.request;

/**
 * A change to a placed condition order (OrderTradeView.modifyConditionOrder).
 */
public class ModifyConditionOrderRequest {
}
