package com.fentalor.stock.module.quote.market;

import android.view.View;

import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Hong Kong market page; its row tap is shared with the other market pages.
 */
public class HKMarketFragment extends BaseFragment {

    /**
     * A tap on the row opens the stock detail, paged through the stock rows of the row's section
     * (sectionMap keyed by the row's tag).
     */
    public static void openStockDetail(View itemView, StockItem item, Map<String, List> sectionMap) {
        itemView.setOnClickListener(v -> {
            ArrayList<String> ids = new ArrayList<>();
            int position = 0;
            List section = sectionMap.get(item.getTag());
            if (section != null) {
                for (Object row : section) {
                    if (row instanceof StockItem) {
                        if (row == item) {
                            position = ids.size();
                        }
                        ids.add(((StockItem) row).quoteInfo.getStock().getId());
                    }
                }
            }
            if (ids.isEmpty()) {
                StockDetailActivity.startActivity(v.getContext(), item.market, item.code);
            } else {
                StockDetailActivity.startActivity(v.getContext(), ids, position);
            }
        });
    }
}
