package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of a daily series, newest day first: its rows, whether older ones remain and the
 * reference that asks for them.
 */
@Keep
public class PagedResponse<T> {
    private List<T> list;
    private boolean hasMore;
    private int nextPageRef;

    public List<T> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getNextPageRef() {
        return nextPageRef;
    }
}
