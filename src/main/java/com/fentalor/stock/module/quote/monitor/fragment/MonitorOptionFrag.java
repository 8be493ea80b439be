/*
 * Watchlist signal page with a visible header over the list. Subclasses change the group by
 * overriding getGroup and the header string by overriding getHeaderText.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * Signals of the watchlist's stocks (group 0), named by the header over the list.
 */
public class MonitorOptionFrag extends MonitorOptStockFrag {
    protected TextView headerView;

    @Override
    protected int getGroup() {
        // Fixed at 0, ignoring any "group" argument.
        return 0;
    }

    /**
     * A string resource id, which headerView.setText(int) resolves.
     */
    protected int getHeaderText() {
        return R.string.monitor_opt_header;
    }

    @Override
    protected void initBaseView(View view) {
        // The base setup runs first, then the header is found in the same view and shown.
        super.initBaseView(view);
        headerView = view.findViewById(R.id.header_view);
        headerView.setText(getHeaderText());
        headerView.setVisibility(View.VISIBLE);
    }
}
