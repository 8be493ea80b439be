/*
 * Results state of the photo result page: one inflated row per recognised stock, with name, code
 * and a watchlist toggle. Each row's label and each tap go through the shared opt-stock manager,
 * so the label follows the manager's state rather than a flag kept in this view.
 */
package com.fentalor.stock.module.quote.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * The stocks found in the photo, each with a button that adds it to the watchlist or takes it off.
 */
public class StockResultsView extends PhotoStateView {
    private final LinearLayout listView;

    public StockResultsView(ViewGroup container) {
        super(container, R.layout.view_photo_results);
        listView = view.findViewById(R.id.result_list);
    }

    /**
     * Old rows are dropped first, so calling this twice shows only the second list.
     */
    public void setData(List<PhotoToStockResponse.ArrListBean> results) {
        listView.removeAllViews();
        for (PhotoToStockResponse.ArrListBean item : results) {
            // A Stock is built from each result's market, code and name for the manager to look
            // up. The code line joins the code and the upper-cased market, so "00700" and "hk"
            // give "00700.HK".
            Stock stock = Stock.newStock(item.market, item.code, item.name);
            View row = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_search_stock, listView, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.tv_code)).setText(item.code + "." + item.market.toUpperCase());
            TextView add = row.findViewById(R.id.tv_star);
            bindAdd(add, stock);
            add.setOnClickListener(v -> {
                if (!SingleManager.getOptStockManager().isOptStock(stock)) {
                    SingleManager.getOptStockManager().addStock(0, stock);
                } else {
                    SingleManager.getOptStockManager().removeStock(0, stock);
                }
                // The label is re-read from the manager after the change instead of being flipped
                // locally.
                bindAdd(add, stock);
            });
            listView.addView(row);
        }
    }

    private static void bindAdd(TextView add, Stock stock) {
        add.setText(SingleManager.getOptStockManager().isOptStock(stock)
                ? R.string.search_remove_optional : R.string.search_add_optional);
    }
}
