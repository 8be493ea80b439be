package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The number pad's extension row for a user with basic (BMP) quotes: the last price, which a tap
 * puts into the price input.
 */
public class KeyboardBmpQuoteView extends LinearLayout {

    /** Told the price tapped. */
    public interface OnPriceClickListener {
        void onPriceClick(String price);
    }

    private final TextView priceView;
    private String price;

    public KeyboardBmpQuoteView(Context context, OnPriceClickListener listener) {
        super(context);
        priceView = new TextView(context);
        priceView.setId(R.id.tv_keyboard_last_price);
        priceView.setPadding(24, 16, 24, 16);
        addView(priceView);
        priceView.setOnClickListener(v -> {
            if (price != null && !price.isEmpty()) {
                listener.onPriceClick(price);
            }
        });
    }

    /** Shows the last price; in quick-order mode a tap on it is the whole price entry. */
    public void setData(String lastPriceText, boolean quickOrder) {
        price = lastPriceText;
        priceView.setText(getContext().getString(quickOrder ? R.string.keyboard_quick_last_price : R.string.keyboard_last_price,
                lastPriceText == null || lastPriceText.isEmpty() ? "--" : lastPriceText));
    }
}
