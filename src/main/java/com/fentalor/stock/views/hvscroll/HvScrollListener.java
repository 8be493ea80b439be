package com.fentalor.stock.views.hvscroll;

/**
 * Taps on the rows of a table list; true when the tap was handled. A long press is left
 * unhandled unless overridden.
 */
public interface HvScrollListener {
    boolean onItemClick(int position);

    default boolean onItemLongClick(int position) {
        return false;
    }
}
