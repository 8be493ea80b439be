package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import trade.order.dialog.TradeDialogs;

/**
 * The number pad's extension row of price types (follow bid 1, ask 1, ...); a tap picks one.
 */
public class KeyboardPriceTypeView extends LinearLayout {

    /** Told the price type tapped. */
    public interface OnPriceTypeClickListener {
        void onPriceTypeClick(TradeDialogs.PriceTypeItem item);
    }

    private final OnPriceTypeClickListener listener;

    public KeyboardPriceTypeView(Context context, OnPriceTypeClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Shows the price types; none when null. */
    public void setData(List<TradeDialogs.PriceTypeItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (TradeDialogs.PriceTypeItem item : items) {
            TextView view = new TextView(getContext());
            view.setText(item.getText());
            view.setPadding(24, 16, 24, 16);
            view.setOnClickListener(v -> listener.onPriceTypeClick(item));
            addView(view);
        }
    }
}
