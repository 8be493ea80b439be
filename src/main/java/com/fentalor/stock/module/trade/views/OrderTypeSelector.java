/*
 * Builds the list of order types offered for a market and fills the inherited popup list mData
 * with it. update compares a key made from the market, the custom-stock flag and the account
 * category with the last one. Only when the key has changed does it rebuild mData through
 * buildOrderTypes. buildOrderTypes adds entries in display order, each only when the feature
 * strategy enables it. resolveSelected then maps a wanted key onto the current list and falls back
 * to the first entry.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.text.TextUtils;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.optstock.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderTypeSelector extends OrderTypePopup {

    /**
     * Concatenation of the market, custom-stock flag and account category from the last rebuild.
     * It is null until the first update, and a concatenation is never null, so the first call
     * always rebuilds.
     */
    private String lastKey2;

    public OrderTypeSelector(Context context) {
        super(context);
    }

    /**
     * Returns key unchanged when some entry in mData has it, and otherwise the first entry's key,
     * so mData must hold at least one entry. Because Objects.equals is used, a null key matches
     * only an entry whose key is null.
     */
    public String resolveSelected(String key) {
        for (OrderType type : (List<OrderType>) mData) {
            if (Objects.equals(type.getKey(), key)) {
                return key;
            }
        }
        return ((OrderType) mData.get(0)).getKey();
    }

    /**
     * Builds the same key as update and compares it with the stored one. For example, market "us",
     * flag false and category "33" give "usfalse33", and null parts become the text "null".
     */
    private boolean hasChanged(String market, boolean key, String accountCat) {
        String key2 = market + key + accountCat;
        return !TextUtils.equals(lastKey2, key2);
    }

    /**
     * Returns false and leaves mData as it is when nothing changed. Otherwise it stores the new
     * key, replaces the whole list and returns true.
     */
    public boolean update(String market, boolean isHkCusStock, String accountCat) {
        if (!hasChanged(market, isHkCusStock, accountCat)) {
            return false;
        }
        lastKey2 = market + isHkCusStock + accountCat;
        mData.clear();
        mData.addAll(buildOrderTypes(market, isHkCusStock, accountCat));
        return true;
    }

    /**
     * Markets are matched case-insensitively and at most one branch runs. Entries are added in the
     * order they appear. A market that matches no branch, or one whose features are all off,
     * yields an empty list.
     */
    private static List<OrderType> buildOrderTypes(String market, boolean isHkCusStock, String accountCat) {
        List<OrderType> data = new ArrayList<>();
        IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
        // account categories "33" and "43" get no US market orders
        boolean loan = Objects.equals(accountCat, "33") || Objects.equals(accountCat, "43");
        // A Hong Kong custom stock gets only LMT, added without any feature check.
        if ("hk".equalsIgnoreCase(market) && isHkCusStock) {
            data.add(OrderType.ofKey("LMT"));
        } else if ("hk".equalsIgnoreCase(market)) {
            if (strategy.isSupportFeature(Feature.ORDER_LIMIT_HK)) {
                data.add(OrderType.ofKey("ELMT"));
            }
            if (strategy.isSupportFeature(Feature.ORDER_BIDDING_LIMIT_HK)) {
                data.add(OrderType.ofKey("AL"));
            }
            if (strategy.isSupportFeature(Feature.ORDER_NORMAL_LIMIT_HK)) {
                data.add(OrderType.ofKey("LMT"));
            }
            if (strategy.isSupportFeature(Feature.ORDER_SPECIAL_LIMIT_HK)) {
                data.add(OrderType.ofKey("SP"));
            }
        } else if ("us".equalsIgnoreCase(market)) {
            if (strategy.isSupportFeature(Feature.ORDER_LIMIT_US)) {
                data.add(OrderType.ofKey("LMT"));
            }
            if (strategy.isSupportFeature(Feature.ORDER_MARKET_US) && !loan) {
                data.add(OrderType.ofKey("MKT"));
            }
        } else if ("usoption".equalsIgnoreCase(market)) {
            if (strategy.isSupportFeature(Feature.OPTION_ORDER_LIMIT)) {
                data.add(OrderType.ofKey("LMT"));
            }
            if (strategy.isSupportFeature(Feature.OPTION_ORDER_MARKET)) {
                data.add(OrderType.ofKey("MKT"));
            }
        } else if (StockUtils.isHSMarket(market)) {
            if (strategy.isSupportFeature(Feature.ORDER_LIMIT_CN)) {
                data.add(OrderType.ofKey("LMT"));
            }
        }else if(StockUtils.isCryptosMarket(market)){
            if (strategy.isSupportFeature(Feature.ORDER_LIMIT_CRYPTOS_OSL)) {
                data.add(OrderType.ofKey("LMT"));
            }
            if(strategy.isSupportFeature(Feature.ORDER_MARKET_CRYPTOS_OSL)){
                data.add(OrderType.ofKey("MKT"));
            }
        }
        return data;
    }

}
