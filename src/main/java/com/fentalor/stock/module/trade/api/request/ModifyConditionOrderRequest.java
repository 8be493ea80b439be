/*
 * Holds a change to a condition order: the new trigger price, quantity and price type are fixed at
 * construction. The order id is mutable, is 0 until set, and must be assigned before the request
 * goes to TradeLoader.modifyConditionOrder.
 */
package com.fentalor.stock.module.trade.api.request;

/**
 * A change to a placed condition order (OrderTradeView.modifyConditionOrder).
 */
public class ModifyConditionOrderRequest {
    public long orderId;
    public final String conditionPrice;
    public final String entrustQty;
    public final String priceType;

    public ModifyConditionOrderRequest(String conditionPrice, String entrustQty, String priceType) {
        this.conditionPrice = conditionPrice;
        this.entrustQty = entrustQty;
        this.priceType = priceType;
    }
}
