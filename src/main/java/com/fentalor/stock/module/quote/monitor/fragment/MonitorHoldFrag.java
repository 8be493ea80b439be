package com.fentalor.stock.module.quote.monitor.fragment;

import com.fentalor.stock.R;

/**
 * Signals of the held stocks (watchlist group 4), named by the header over the list.
 */
public class MonitorHoldFrag extends MonitorOptionFrag {

    @Override
    protected int getGroup() {
        return 4;
    }

    @Override
    protected int getHeaderText() {
        return R.string.monitor_hold_header;
    }
}
