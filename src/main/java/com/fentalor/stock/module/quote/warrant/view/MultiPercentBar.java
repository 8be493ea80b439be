package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.bean.market.PercentBarItem;

/**
 * A bar split into coloured segments by the shares of its row.
 */
public class MultiPercentBar extends View {
    private PercentBarItem item;

    public MultiPercentBar(Context context) {
        this(context, null);
    }

    public MultiPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PercentBarItem item) {
        this.item = item;
        invalidate();
    }
}
