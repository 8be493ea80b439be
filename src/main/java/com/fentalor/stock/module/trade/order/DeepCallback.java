/*
 * Passes price taps from the depth chart to the hosting screen. Each callback first checks that
 * the fragment's current activity is an OrderHostView, then writes the tapped value into its left
 * or right text: a buy tap fills the right text and a sell tap the left.
 */
package com.fentalor.stock.module.trade.order;

import deepchart.DeepListener;
import quotetools.OrderPrice;
import quotetools.PriceFormat;

/**
 * deep layout 回调
 */
class DeepCallback implements DeepListener.PriceCallback {

    final StallFragment stallFragment;

    DeepCallback(StallFragment fragment) {
        this.stallFragment = fragment;
    }

    @Override
    public void onBuyClick(CharSequence value) {
        if (stallFragment.getActivity() instanceof OrderHostView) {
            ((OrderHostView) stallFragment.getActivity()).setRightText(value);
        }
    }

    @Override
    public void onSellClick(CharSequence value) {
        if (stallFragment.getActivity() instanceof OrderHostView) {
            ((OrderHostView) stallFragment.getActivity()).setLeftText(value);
        }
    }

    @Override
    public void onOrderSelected(OrderPrice orderPrice) {
        // Does nothing while detached or when no order is given; the sell value is formatted by
        // PriceFormat, the buy value passed as is.
        if (stallFragment.getActivity() instanceof OrderHostView && orderPrice != null) {
            OrderHostView activity = (OrderHostView) stallFragment.getActivity();
            activity.setLeftText(PriceFormat.formatPrice(orderPrice.getSellValue()));
            activity.setRightText(orderPrice.getBuyValue());

        }
    }
}
