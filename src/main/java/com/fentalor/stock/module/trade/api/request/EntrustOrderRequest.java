/*
 * Carries a new order for TradeLoader.entrustOrder as public fields, most of them assigned
 * directly. Every field is a reference type and starts as null, so a field left unset can be told
 * apart from 0 or false. Price-type fields are a mix of Double and String: entrustPrice,
 * conditionPrice and the stop prices are Double, while smartTriggerPrice and marketPrice are
 * strings.
 */
package com.fentalor.stock.module.trade.api.request;

/**
 * A new order (OrderTradeView.submitEntrustWithDialog). Side "B" buys, "S" sells; entrustProp is
 * the order type (LMT, MKT, ...); a condition order carries its condition type and trigger.
 */
public class EntrustOrderRequest {
    public String market;
    public String symbol;
    public String entrustSide;
    public String entrustProp;
    public Double entrustPrice;
    /**
     * The quantity and amount are strings, unlike the Double prices above.
     */
    public String entrustQty;
    public String entrustAmount;
    public String tradePeriod;
    public String shortSell;
    public String orderValidity;
    public String orderExpiryDate;
    public String conditionType;
    public Double conditionPrice;
    public Double stopSurplusPrice;
    public Double stopLossPrice;
    public Integer smartTriggerPriceType;
    public String smartTriggerPrice;
    public String smartEntrustPriceType;
    public String marketPrice;
    public Long smartOrderId;
    public Boolean allowOrderLot;
    public Double icebergMaxFloor;

    /**
     * Only these four fields have setters; the rest are assigned directly.
     */
    public void setOrderExpiryDate(String orderExpiryDate) {
        this.orderExpiryDate = orderExpiryDate;
    }

    public void setSmartEntrustPriceType(String smartEntrustPriceType) {
        this.smartEntrustPriceType = smartEntrustPriceType;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    /**
     * The setter takes a primitive and boxes it, so a field set through it can no longer be null.
     */
    public void setAllowOrderLot(boolean allowOrderLot) {
        this.allowOrderLot = allowOrderLot;
    }
}
