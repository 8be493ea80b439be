package com.fentalor.stock.views.hvscroll;

/**
 * The default handling of table row gestures.
 */
public final class HvScrollHelper {

    private HvScrollHelper() {
    }

    /** A long press has no action of its own: it is left unhandled. */
    public static boolean onItemLongClick(HvScrollListener listener, int position) {
        return false;
    }
}
