/*
 * Adds page-at-a-time snapping to a list and reports the position of the first visible item each
 * time scrolling comes to rest, which after a snap is the page that settled. The report fires on
 * every idle state, so the same page can be reported more than once. A layout manager other than
 * LinearLayoutManager reports nothing.
 */
package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Snaps the index cards page by page and reports the page that settles.
 */
public class MarketTopPageSnapHelper extends PagerSnapHelper {

    public void attach(RecyclerView recyclerView, OnCommonCallback<Integer> onPageChanged) {
        attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() instanceof LinearLayoutManager) {
                    onPageChanged.onCalled(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
                }
            }
        });
    }
}
