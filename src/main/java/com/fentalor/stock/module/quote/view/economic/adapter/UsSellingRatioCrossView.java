package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;

/** The cross panel of the US short-selling chart. */
public class UsSellingRatioCrossView extends EconomicCrossView {

    public UsSellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
