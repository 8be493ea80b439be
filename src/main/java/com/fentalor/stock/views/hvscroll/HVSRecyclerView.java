package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a table whose column titles sit above it.
 */
public class HVSRecyclerView extends RecyclerView {

    public HVSRecyclerView(Context context) {
        super(context);
    }

    public HVSRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
