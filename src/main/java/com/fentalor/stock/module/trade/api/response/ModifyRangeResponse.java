package com.fentalor.stock.module.trade.api.response;

/**
 * The price range an order may be modified within (TradeOrderListener.onModifyRangeLoaded).
 */
public class ModifyRangeResponse {
    /** The order's quantity and what of it has filled. */
    public double entrustQty;
    public double businessQty;
    /** The quantities the order may be changed to; -1 when unknown. */
    public double modifiedLowerQty;
    public double modifiedUpperQty;
    /** A US iceberg order's largest shown quantity, when it has one. */
    public Double icebergMaxFloor;
}
