/*
 * A FrameLayout holding a LinearLayout with one TextView. updateDate fills that TextView with the
 * string form of the quote's broker data and keeps the quote for getQuoteInfo. getContainerLayout
 * returns the layout that holds the text.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The HK brokers queue of a quote.
 */
public class BrokerView extends FrameLayout {
    private final LinearLayout containerLayout;
    private final TextView brokersText;
    private QuoteInfo quoteInfo;

    public BrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        containerLayout = new LinearLayout(context);
        brokersText = new TextView(context);
        containerLayout.addView(brokersText);
        addView(containerLayout);
    }

    public LinearLayout getContainerLayout() {
        return containerLayout;
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }

    public void updateDate(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        // A null quote, or a quote without broker data, clears the text instead of showing the
        // word null.
        Object brokers = quoteInfo == null ? null : quoteInfo.getBroker_quote();
        brokersText.setText(brokers == null ? "" : String.valueOf(brokers));
    }
}
