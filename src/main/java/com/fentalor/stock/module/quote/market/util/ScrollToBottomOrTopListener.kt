package com.fentalor.stock.module.quote.market.util

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells when a list scrolled down has reached its last row, the moment to load the next page.
 */
abstract class ScrollToBottomOrTopListener : RecyclerView.OnScrollListener() {

    abstract fun onScrollToBottomOrTop()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrollToBottomOrTop()
        }
    }
}
