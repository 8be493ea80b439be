package com.fentalor.stock.module.trade.api.response;

/**
 * The maximum buy/sell quantities of a stock (TradeOrderListener.onQuantityLoaded).
 */
public class TradeQuantityResponse {
    /** The price the quantities were worked out at. */
    public double requestPrice;
    public double maxBuyQty;
    public double maxSellQty;
    public double holdQty;
    public double purchasePower;
    public double shortSellQty;
    public double shortCloseQty;
    public double shortPurchasePower;
}
