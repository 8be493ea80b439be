/*
 * A scroll listener base that, each time a RecyclerView's scrolling turns idle, passes the first
 * and last visible adapter positions to onVisibleRangeChanged. Lists whose layout manager is not a
 * LinearLayoutManager are ignored.
 */
package com.fentalor.stock.module.option

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the rows in view once a scroll comes to rest.
 */
abstract class OnScrollListenerWrap : RecyclerView.OnScrollListener() {
    abstract fun onVisibleRangeChanged(firstVisiblePosition: Int, lastVisiblePosition: Int)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Both positions are RecyclerView.NO_POSITION (-1) when no row is shown.
            onVisibleRangeChanged(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
        }
    }
}
