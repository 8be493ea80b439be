package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.views.linkscroll.LinkRecyclerView;

/**
 * The list of a table whose column titles sit above it: rows' scroll parts and the title row
 * (linkHeader) scroll sideways together.
 */
public class HVSRecyclerView extends LinkRecyclerView {

    public HVSRecyclerView(Context context) {
        super(context);
    }

    public HVSRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
