/*
 * Contract a hosting Activity implements so order screens can read its market and report order
 * changes.
 */
package com.fentalor.stock.module.trade.order;

/**
 * 上层Activity需要继承的接口
 */

public interface OrderHostView {
    String getCurrentMarket();

    void setLeftText(CharSequence seq);

    void setRightText(CharSequence seq);

    void onOrderChanged();

    void hideLoading();
}
