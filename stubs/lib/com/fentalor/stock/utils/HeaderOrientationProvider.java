// Stands in for timehop sticky-headers-recyclerview 0.4.3 (served only against the old support
// RecyclerView, not androidx): its util.OrientationProvider.
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderOrientationProvider {
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
