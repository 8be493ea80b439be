package com.fentalor.stock.module.quote.monitor.fragment;

/**
 * Hong Kong market monitor, with the same four tabs as the US one.
 */
public class MonitorHkFrag extends MonitorUsFrag {
    @Override
    protected String getMarket() {
        return "hk";
    }
}
