package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.views.hvscroll.HvScrollListener;

import java.util.List;

/**
 * The rank list of newly listed stocks: a window list whose row taps go to a table listener.
 */
public class NewStockRankAdapter extends StockRankAdapter {
    private int firstIndex;
    private HvScrollListener hvScrollListener;

    /** Permission 0 (limited quotes) marks every row as delayed. */
    public NewStockRankAdapter(Context context, int permission, String market) {
        setLimitedQuote(permission == 0);
        setOnItemClickListener((item, position) -> {
            if (hvScrollListener != null) {
                hvScrollListener.onItemClick(position);
            }
        });
    }

    public void setHvScrollListener(HvScrollListener listener) {
        this.hvScrollListener = listener;
    }

    public void setDataList(List<StockItem> items) {
        updateRankData(0, items.size(), items);
    }

    @Override
    public void updateRankData(int firstIndex, int total, List<StockItem> dataList) {
        this.firstIndex = firstIndex;
        super.updateRankData(firstIndex, total, dataList);
    }

    public StockItem getStockItem(int position) {
        return getItem(position);
    }

    /** The row's index in the loaded window. */
    public int getStockIndex(int position) {
        return position - firstIndex;
    }
}
