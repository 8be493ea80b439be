package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.StockItem;

import rankutil.RankCalcUtil;

/**
 * The rank list of newly listed stocks: a window list whose rows are marked delayed under the
 * limited quote permission (0), with a cell under each title of the Listed tab.
 */
public class NewStockRankAdapter extends StockRankAdapter {

    public NewStockRankAdapter(Context context, int permission, String market) {
        super(context, market);
        setLimitedQuote(permission == 0);
        setColumns(RankCalcUtil.LISTED_COLUMNS);
    }

    public StockItem getStockItem(int position) {
        return getItem(position);
    }

    public int getStockIndex(int position) {
        return getDataIndex(position);
    }
}
