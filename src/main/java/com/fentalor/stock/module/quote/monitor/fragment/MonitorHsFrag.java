package com.fentalor.stock.module.quote.monitor.fragment;

/**
 * Shanghai and Shenzhen market monitor, with the same four tabs as the US one.
 */
public class MonitorHsFrag extends MonitorUsFrag {
    @Override
    protected String getMarket() {
        return "hs";
    }
}
