/*
 * A scroll listener that subclasses complete with onLoadMore. That method runs on every scroll
 * step that moves toward the end of the list while the last adapter row is visible.
 */
package com.fentalor.stock.module.quote.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells when a list scrolled up by the user shows its last row.
 */
public abstract class PullUpListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // dy > 0 means the list moved toward its end. A layout manager that isn't a
        // LinearLayoutManager never triggers the call. With an empty adapter, both sides of the
        // comparison are -1, so such a scroll still fires the call. It fires on every qualifying
        // scroll event, not just once.
        if (dy > 0 && manager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
