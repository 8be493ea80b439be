/*
 * Lays out stock names from a copied list into rows of three, inside an inflated block with a
 * title, a clear view and a more view. Each reset of the list or change of the fold flag rebuilds
 * every row from scratch through layoutRows. layoutRows also decides whether the more view shows
 * and what it says. Clicks on the more and clear views are left to the caller, who gets them
 * through getMoreV and getClearV and must call foldFlow to toggle.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block of stock names, three to a row; folded it shows two rows. A tap on a name goes
 * to the callback.
 */
public class StockFlowLayout extends LinearLayout {
    private static final int PER_ROW = 3;
    private static final int FOLDED_ROWS = 2;

    private final TextView titleView;
    private final View clearView;
    private final TextView moreView;
    private final LinearLayout rowsView;
    private final List<Stock> stocks = new ArrayList<>();
    private CallBack callBack;
    private boolean fold = true;

    public interface CallBack {
        void onStockClick(Stock stock);
    }

    public StockFlowLayout(Context context) {
        this(context, null);
    }

    public StockFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stock_flow, this, true);
        titleView = findViewById(R.id.flow_title);
        clearView = findViewById(R.id.flow_clear);
        moreView = findViewById(R.id.flow_more);
        rowsView = findViewById(R.id.flow_rows);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public View getMoreV() {
        return moreView;
    }

    public View getClearV() {
        return clearView;
    }

    public void showClear(boolean show) {
        clearView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the layout until the
     * next reset.
     */
    public void resetStocks(List<Stock> list) {
        stocks.clear();
        stocks.addAll(list);
        layoutRows();
    }

    public boolean isFold() {
        return fold;
    }

    public void foldFlow(boolean fold) {
        this.fold = fold;
        layoutRows();
    }

    private void layoutRows() {
        rowsView.removeAllViews();
        // Ceiling division: 7 stocks give (7 + 2) / 3 = 3 rows, 6 give 2, and none give 0.
        int rows = (stocks.size() + PER_ROW - 1) / PER_ROW;
        // The more view only shows when folding would hide something. With 7 stocks, 3 rows exceed
        // 2, so the folded layout shows 6 names.
        moreView.setVisibility(rows > FOLDED_ROWS ? VISIBLE : GONE);
        moreView.setText(fold ? R.string.more : R.string.search_fold);
        int shownRows = fold ? Math.min(rows, FOLDED_ROWS) : rows;
        for (int r = 0; r < shownRows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = r * PER_ROW; i < Math.min(stocks.size(), (r + 1) * PER_ROW); i++) {
                Stock stock = stocks.get(i);
                TextView name = new TextView(getContext());
                name.setText(stock.getName());
                name.setMaxLines(1);
                name.setPadding(0, 12, 24, 12);
                // The callback is read at click time, so setting it after the rows are built still
                // works, and a null callback ignores taps.
                name.setOnClickListener(v -> {
                    if (callBack != null) {
                        callBack.onStockClick(stock);
                    }
                });
                // Zero width with weight 1 splits a row into equal columns, and a last row with
                // fewer names spreads them over the full width.
                row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            rowsView.addView(row);
        }
    }
}
