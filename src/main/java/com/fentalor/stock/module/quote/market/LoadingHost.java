package com.fentalor.stock.module.quote.market;

/**
 * A screen whose refresh indicator its pages stop when their load ends.
 */
public interface LoadingHost {
    void onRefreshFinished();

    void onRefreshFailed();
}
