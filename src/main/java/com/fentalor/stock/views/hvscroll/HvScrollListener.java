package com.fentalor.stock.views.hvscroll;

/**
 * Taps on the rows of a table list; true when the tap was handled.
 */
public interface HvScrollListener {
    boolean onItemClick(int position);

    boolean onItemLongClick(int position);
}
