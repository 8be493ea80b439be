package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;

/**
 * All signals of a market (page type 0), polled while visible. It has no group to pick, so the
 * switch row is hidden.
 */
public class MonitorAllFrag extends MonitorSubBaseFrag {
    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected void setupView() {
        switchView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        startPolling();
    }
}
