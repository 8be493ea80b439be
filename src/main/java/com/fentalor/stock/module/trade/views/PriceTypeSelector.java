/*
 * Builds the list of price types for a market and fills the inherited popup list mData with it.
 * update rebuilds only when the market differs from the last one, and it does so through
 * buildPriceTypes. buildPriceTypes appends items made by PriceTypeItem.ofCode in display order,
 * and the code "5" depends on a feature flag. PriceTypeItem pairs each code with a label string
 * and reports only one code as a limit order.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PriceTypeSelector extends OrderTypePopup {
    /**
     * Market used for the last rebuild; it starts as null.
     */
    private String lastMarket;

    public PriceTypeSelector(Context context) {
        super(context);
    }

    private boolean hasChanged(String market) {
        return !TextUtils.equals(lastMarket, market);
    }

    /**
     * Returns true only when mData was rebuilt. Because lastMarket starts as null and
     * TextUtils.equals treats two nulls as equal, a first call with a null market returns false
     * and leaves mData as it was.
     */
    public boolean update(String market) {
        if (!hasChanged(market)) {
            return false;
        }
        lastMarket = market;
        mData.clear();
        mData.addAll(buildPriceTypes(market));
        return true;
    }

    /**
     * Each branch, including the fallback for any other market, returns the item for code "12".
     */
    public static PriceTypeItem defaultPriceType(String market) {
        if ("hk".equalsIgnoreCase(market)) {
            return PriceTypeItem.ofCode("12");
        } else if ("us".equalsIgnoreCase(market)) {
            return PriceTypeItem.ofCode("12");
        }else if(StockUtils.isHSMarket(market)){
            return PriceTypeItem.ofCode("12");
        } else {
            return PriceTypeItem.ofCode("12");
        }
    }

    /**
     * The three market checks are separate ifs rather than else-if, so every block whose test
     * passes appends its items in turn. A market that matches none gives an empty list. Hong Kong
     * gets eight items with the feature on and seven without it.
     */
    private static List<PriceTypeItem> buildPriceTypes(String market) {
        List<PriceTypeItem> data = new ArrayList<>();
        if ("hk".equalsIgnoreCase(market)) {
            data.add(PriceTypeItem.ofCode("2"));
            data.add(PriceTypeItem.ofCode("1"));
            data.add(PriceTypeItem.ofCode("6"));
            data.add(PriceTypeItem.ofCode("0"));
            data.add(PriceTypeItem.ofCode("12"));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_MARKET_HK)) {
                data.add(PriceTypeItem.ofCode("5"));
            }
            data.add(PriceTypeItem.ofCode("3"));
            data.add(PriceTypeItem.ofCode("4"));
        }
        // The US list leaves out codes "2" and "4", giving six items when the market-price feature
        // is on and five otherwise.
        if ("us".equalsIgnoreCase(market)) {
            data.add(PriceTypeItem.ofCode("1"));
            data.add(PriceTypeItem.ofCode("6"));
            data.add(PriceTypeItem.ofCode("0"));
            data.add(PriceTypeItem.ofCode("12"));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_MARKET_US)) {
                data.add(PriceTypeItem.ofCode("5"));
            }
            data.add(PriceTypeItem.ofCode("3"));

        }
        // Markets accepted by StockUtils.isHSMarket get the Hong Kong list without code "5" and
        // with no feature check.
        if (StockUtils.isHSMarket(market)){
            data.add(PriceTypeItem.ofCode("2"));
            data.add(PriceTypeItem.ofCode("1"));
            data.add(PriceTypeItem.ofCode("6"));
            data.add(PriceTypeItem.ofCode("0"));
            data.add(PriceTypeItem.ofCode("12"));
            data.add(PriceTypeItem.ofCode("3"));
            data.add(PriceTypeItem.ofCode("4"));
        }
        return data;
    }

    public static class PriceTypeItem extends OrderType {

        public PriceTypeItem(String key, String title) {
            super(key, title);
        }

        // only the custom price ("6") is a limit order
        @Override
        public boolean isLimitOrder() {
            return Objects.equals(key, "6");
        }

        /**
         * An unknown code is kept as the key but takes the same label as "12", so any code string
         * yields an item.
         */
        public static PriceTypeItem ofCode(String code) {
            switch (code) {
                case "3":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.stall_condition_sell));
                case "1":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.stall_condition_buy));
                case "2":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.stock_detail_buy_five));
                case "4":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.stock_detail_sell_five));
                case "6":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.custom_price));
                case "0":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.latest_price));
                case "5":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.market_price));
                case "12":
                    return new PriceTypeItem(code, ResUtils.getTopString(R.string.trigger_price));
            }
            return new PriceTypeItem(code, ResUtils.getTopString(R.string.trigger_price));
        }
    }

}
