package com.fentalor.stock.module.trade.api.request;

/**
 * The order records asked for: a date range (yyyyMMdd) or a preset range (dateFlag), the market,
 * the order status and stock code (empty or null for all), and the page.
 */
public class TradeOrderRequest {
    public final String startDate;
    public final String endDate;
    public final String dateFlag;
    public final String market;
    public final String status;
    public final int pageNum;
    public final int pageSize;
    public final String stockCode;

    public TradeOrderRequest(String startDate, String endDate, String dateFlag, String market, String status,
                             int pageNum, int pageSize, String stockCode) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateFlag = dateFlag;
        this.market = market;
        this.status = status;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.stockCode = stockCode;
    }
}
