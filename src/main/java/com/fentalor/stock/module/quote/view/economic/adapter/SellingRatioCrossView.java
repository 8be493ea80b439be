package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;

/** The cross panel of the HK short-selling chart. */
public class SellingRatioCrossView extends EconomicCrossView {

    public SellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
