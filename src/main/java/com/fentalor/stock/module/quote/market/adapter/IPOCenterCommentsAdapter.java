package com.fentalor.stock.module.quote.market.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The comments section under the IPO list: one block per stock (StockCommentAdapter); a tap hands
 * the block to the listener.
 */
public class IPOCenterCommentsAdapter extends StockCommentAdapter {

    public void setOnItemClickListener(Function1<Object, Unit> listener) {
        setCommentSelection(listener::invoke);
    }
}
