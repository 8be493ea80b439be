// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its util.LinearLayoutOrientationProvider.
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Orientation and direction of a list laid out by a LinearLayoutManager. */
public class DefaultHeaderHelper implements HeaderOrientationProvider {

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        return linear(recyclerView).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        return linear(recyclerView).getReverseLayout();
    }

    private static LinearLayoutManager linear(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
        return (LinearLayoutManager) manager;
    }
}
