package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The US short-selling chart: the short volume as bars, its share of the day's volume as the line.
 */
public class UsSellingEconomicView extends EconomicView {

    /** The US chart's callbacks: the cross data and the paging. */
    public interface UsKLineListener extends KLineListener {
    }

    public UsSellingEconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
