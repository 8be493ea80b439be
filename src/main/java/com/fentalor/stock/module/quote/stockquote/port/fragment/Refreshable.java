package com.fentalor.stock.module.quote.stockquote.port.fragment;

/**
 * A page its host asks to load its data again.
 */
public interface Refreshable {
    void refreshData();
}
