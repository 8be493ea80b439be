/*
 * Static helpers that the condition and smart order adapters call for each row, writing text
 * through the row's injector. The two binders share the name, trigger and status lines and differ
 * only in the detail line.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ItemConditionOrderBinding;
import com.fentalor.stock.databinding.ItemSmartOrderBinding;
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse;
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Fills the rows of the condition and smart order lists: the stock, the trigger, the status, and
 * the order's details in the row's options area.
 */
public final class OrderItemBinder {
    /**
     * Not instantiable; everything here is static.
     */
    private OrderItemBinder() {
    }

    public static void bindConditionOrder(ItemConditionOrderBinding binding,
                                          ConditionOrderResponse.ConditionOrderBean data, IViewInjector injector) {
        injector.text(R.id.tv_order_name, name(data.getStockName(), data.getStockCode()));
        injector.text(R.id.tv_order_trigger, ResUtils.formatString(R.string.order_trigger_price, text(data.getTriggerPrice())));
        injector.text(R.id.tv_order_status, text(data.getStatusName()));
        // Only a side of 1 reads as buy; any other value shows as sell.
        String side = ResUtils.getString(data.getEntrustSide() == 1 ? R.string.order_side_buy : R.string.order_side_sell);
        injector.text(R.id.tv_order_detail, ResUtils.formatString(R.string.order_entrust_detail, side,
                text(data.getEntrustPrice()), text(data.getEntrustQty())));
    }

    public static void bindSmartOrder(ItemSmartOrderBinding binding,
                                      SmartOrderResponse.SmartOrderBean data, IViewInjector injector) {
        injector.text(R.id.tv_order_name, name(data.getStockName(), data.getStockCode()));
        injector.text(R.id.tv_order_trigger, ResUtils.formatString(R.string.order_trigger_price, text(data.getTriggerPrice())));
        injector.text(R.id.tv_order_status, text(data.getStatusName()));
        // Smart orders show their strategy name and quantity in place of side and price.
        injector.text(R.id.tv_order_detail, ResUtils.formatString(R.string.order_strategy_detail,
                text(data.getStrategyName()), text(data.getEntrustQty())));
    }

    /**
     * A missing name shows as -- and a missing code as nothing, so a null name with code 00700
     * gives "-- 00700".
     */
    private static String name(String name, String code) {
        return text(name) + " " + (code == null ? "" : code);
    }

    /**
     * Any missing value passed through here shows as --.
     */
    private static String text(String value) {
        return value == null ? "--" : value;
    }
}
