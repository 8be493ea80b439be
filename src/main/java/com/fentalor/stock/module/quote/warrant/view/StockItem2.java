/*
 * Builds four weighted text cells in code. setStockInfo fills the name and code and resets price
 * and change to dashes. bindRealtimeData later fills price and change from the stream's single
 * quote.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.Locale;

import formatter.QuoteFormatter;

/** The underlying's row above the warrant list: name, code, and its live price and change. */
public class StockItem2 extends LinearLayout {
    private final TextView nameText;
    private final TextView codeText;
    private final TextView priceText;
    private final TextView rocText;

    public StockItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setPadding(32, 24, 32, 24);
        // Each cell has width 0 and takes space by weight, so the widths split 2:1:1:1.
        nameText = addText(2);
        codeText = addText(1);
        priceText = addText(1);
        rocText = addText(1);
    }

    private TextView addText(float weight) {
        TextView view = new TextView(getContext());
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setStockInfo(Stock stock) {
        nameText.setText(stock == null ? "" : stock.getName());
        // A null stock clears the name and code. Either way, price and change show dashes until a
        // quote arrives.
        codeText.setText(stock == null ? "" : stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT));
        priceText.setText("--");
        rocText.setText("--");
    }

    public void bindRealtimeData(RealtimeStream stream) {
        QuoteInfo info = stream.getSingleInfo();
        // Without a quote the row keeps what it already shows.
        if (info == null) {
            return;
        }
        // The name is replaced only when the quote carries one; otherwise the name from
        // setStockInfo stays.
        if (info.getStock() != null && info.getStock().getName() != null) {
            nameText.setText(info.getStock().getName());
        }
        priceText.setText(QuoteFormatter.formatPrice(info));
        rocText.setText(QuoteFormatter.formatChangeRate(info));
        // Price and change share the colour taken from the quote.
        priceText.setTextColor(QuoteFormatter.getRocColor(info));
        rocText.setTextColor(QuoteFormatter.getRocColor(info));
    }
}
