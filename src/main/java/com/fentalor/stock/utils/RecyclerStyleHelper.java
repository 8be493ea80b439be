package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list style: rows that change in place are redrawn without the change animation.
 */
public final class RecyclerStyleHelper {
    private RecyclerStyleHelper() {
    }

    public static void apply(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(null);
    }
}
