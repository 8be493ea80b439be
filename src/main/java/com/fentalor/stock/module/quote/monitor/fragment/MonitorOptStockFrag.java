package com.fentalor.stock.module.quote.monitor.fragment;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Signals of the stocks of one watchlist group (page type 5, the ids sent with the request):
 * argument "group" 0 is the watchlist, 4 the held stocks.
 */
public class MonitorOptStockFrag extends MonitorAllFrag {
    @Override
    public int getPageType() {
        return 5;
    }

    /** The watchlist group whose stocks' signals show. */
    protected int getGroup() {
        return getArguments() == null ? 0 : getArguments().getInt("group");
    }

    @Override
    protected ArrayList getOptStockIds() {
        List<Stock> stockList = SingleManager.getOptStockManager().getStocks(getGroup());
        ArrayList ids = new ArrayList();
        if (stockList != null) {
            for (Stock stock : stockList) {
                ids.add(stock.getId());
            }
        }
        return ids;
    }
}
