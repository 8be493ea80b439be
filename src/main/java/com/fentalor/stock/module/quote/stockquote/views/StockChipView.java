package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The chip (cost distribution) section of the analysis tab, inflated from its stub; nothing in the
 * app inflates that stub or gives the view data.
 */
public class StockChipView extends View {

    public StockChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
