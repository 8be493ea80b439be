/*
 * Rebuilds its rows from each QuoteInfo's position quote unless paused. Each level gets a row with
 * the bid, a blank middle cell and the ask, and sizes accumulate down the levels. Taps go to the
 * PriceCallback from setDeepCallBack and are ignored while none is set. The margin and item height
 * setters only store values, which are read at the next rebuild. onPause and onResume toggle
 * whether updates are applied at all.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;

import java.util.List;

import deepchart.DeepListener;
import formatter.QuoteFormatter;
import quotetools.OrderPrice;
import trade.order.dialog.PriceTextFormatter;

/**
 * The depth of a stock's order book: each level's bid and ask with the sizes summed from the
 * best price. A tapped bid or ask goes to the callback as a price; a tapped level's middle as a
 * whole order price.
 */
public class DeepLayout extends LinearLayout {
    private List<Integer> deepGrade;
    private int titleHorizontalMargin;
    private int deepItemHeight;
    private DeepListener.PriceCallback callback;
    private Stock stock;
    private boolean paused;

    public DeepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The depth steps, in percent, the view marks. */
    public void setDeepGrade(List<Integer> deepGrade) {
        this.deepGrade = deepGrade;
    }

    public void setTitleHorizontalMargin(int margin) {
        this.titleHorizontalMargin = margin;
    }

    public void setDeepItemHeight(int height) {
        this.deepItemHeight = height;
    }

    public void setDeepCallBack(DeepListener.PriceCallback callback) {
        this.callback = callback;
    }

    public void attachStock(Stock stock) {
        this.stock = stock;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void updateQuoteInfo(QuoteInfo info) {
        PositionQuoteData book = QuoteFormatter.getPositionQuote(info);
        // While paused, or when there is no book, the rows from the last update stay on screen.
        if (paused || book == null || book.getPosition_list() == null) {
            return;
        }
        // Every update discards the old rows and their listeners and builds new ones.
        removeAllViews();
        // The sums are cumulative. Bid sizes 100, 300 and 200 show as 100, 400 and 600.
        long bidSum = 0;
        long askSum = 0;
        for (PositionQuoteData.PositionItem level : book.getPosition_list()) {
            bidSum += level.getBid_size();
            askSum += level.getAsk_size();
            // The listeners capture the formatted strings, so a tap reports the price text shown
            // at that level.
            String bid = PriceTextFormatter.formatPrice(level.getBid_price());
            String ask = PriceTextFormatter.formatPrice(level.getAsk_price());
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(titleHorizontalMargin, 0, titleHorizontalMargin, 0);
            row.addView(cell(bid + " · " + bidSum, () -> callback.onBuyClick(bid)));
            // The middle cell sends the level's bid text together with its raw ask price.
            row.addView(cell("", () -> callback.onOrderSelected(new OrderPrice(bid, level.getAsk_price()))));
            row.addView(cell(ask + " · " + askSum, () -> callback.onSellClick(ask)));
            // Each row takes deepItemHeight as set before this update, which is 0 if it was never
            // set.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, deepItemHeight));
        }
    }

    private TextView cell(String text, Runnable onTap) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setTextColor(0xFF1A1A1A);
        cell.setOnClickListener(v -> {
            // The callback is checked at tap time, so one set after the rows were built still
            // receives taps.
            if (callback != null) {
                onTap.run();
            }
        });
        // Width 0 with weight 1 splits each row into three equal cells.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return cell;
    }
}
