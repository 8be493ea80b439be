package com.fentalor.stock.module.quote.monitor.fragment;

/**
 * Signals of a market's indexes (page type 4).
 */
public class MonitorIndexFrag extends MonitorAllFrag {
    @Override
    public int getPageType() {
        return 4;
    }
}
