package com.fentalor.stock.module.trade.api.request;

/**
 * A change to a placed order (OrderTradeView.modifyOrder).
 */
public class ModifyOrderRequest {
    public Long orderId;
    /** Left null for a market-price order, whose price is not changed. */
    public Double entrustPrice;
    public double entrustQty;
}
