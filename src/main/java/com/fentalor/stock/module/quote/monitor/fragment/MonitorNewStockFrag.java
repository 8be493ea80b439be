package com.fentalor.stock.module.quote.monitor.fragment;

/**
 * Signals of a market's newly listed stocks (page type 2).
 */
public class MonitorNewStockFrag extends MonitorAllFrag {
    @Override
    public int getPageType() {
        return 2;
    }
}
