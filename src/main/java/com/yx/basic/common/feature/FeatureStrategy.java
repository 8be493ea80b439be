/*
 * Answers feature questions from the navigation config's function map, where a feature counts as
 * offered only when its code maps to true. The Or and And checks, the smart-order check and the
 * market answers are all built on isSupportFeature. Market answers go through tradeAccountFeature,
 * which maps a market string to its trade-account feature. Every check reads the config again.
 */
package com.yx.basic.common.feature;


import com.fentalor.stock.utils.TradeConfigManager;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;
import com.fentalor.stock.module.trade.hold.model.AssetAccounts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the features from the navigation config: a feature is offered when its code maps to true.
 */
public class FeatureStrategy implements IFeatureStrategy {
    @Override
    public boolean isSupportFeature(Feature feature) {
        // Boolean.TRUE.equals treats a missing key or a null value as false instead of unboxing
        // it.
        Map<String, Boolean> function = TradeConfigManager.instance.getNavigationConfig().getFunction();
        return Boolean.TRUE.equals(function.get(feature.getCode()));
    }

    @Override
    public boolean isSupportFeaturesOr(Feature... features) {
        // An empty array gives false here but true in isSupportFeaturesAnd.
        for (Feature feature : features) {
            if (isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportFeaturesAnd(Feature... features) {
        for (Feature feature : features) {
            if (!isSupportFeature(feature)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSupportSmartOrder(String market) {
        // Any market other than "us" and "hk" gets _CN, so "sz" is true when some SMART_..._CN
        // feature is on. Null gives an empty suffix, which every name ends with, so then any
        // SMART_ feature counts.
        String suffix = market == null ? "" : "us".equals(market) ? "_US" : "hk".equals(market) ? "_HK" : "_CN";
        for (Feature feature : Feature.values()) {
            if (feature.name().startsWith("SMART_") && feature.name().endsWith(suffix) && isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPayPreTimes() {
        return isSupportFeature(Feature.BMP_QUOTE_HK);
    }

    /** Each condition order is offered where the market's condition orders are. */
    @Override
    public boolean isSupportConditionOrder(String market, String code) {
        return isSupportConditionOrder(market);
    }

    @Override
    public String getIncludeStockMkt() {
        // Hong Kong is always listed; with MARKET_US on and MARKET_CN_INDEX off the result is
        // "hk,us".
        StringBuilder markets = new StringBuilder("hk");
        if (isSupportFeature(Feature.MARKET_US)) {
            markets.append(",us");
        }
        if (isSupportFeature(Feature.MARKET_CN_INDEX)) {
            markets.append(",hs");
        }
        return markets.toString();
    }

    @Override
    public boolean isSupportAppCardType(int appCardType) {
        // When ofCardType gives null the answer is false.
        AssetAccount account = AssetAccounts.ofCardType(appCardType);
        return account != null && isSupportFeature(account.getFeature());
    }

    /** Condition orders are offered wherever the market's trade account is. */
    @Override
    public boolean isSupportConditionOrder(String market) {
        if (market == null) {
            return isSupportFeaturesOr(Feature.TRADE_ACCOUNT_HK, Feature.TRADE_ACCOUNT_US, Feature.TRADE_ACCOUNT_CN);
        }
        return isTraded(market);
    }

    @Override
    public String getSupportMarket(String market) {
        // Null must skip isTraded, because tradeAccountFeature switches on the string and a switch
        // on a null String throws. For example, "sz" with only the US account on gives "us".
        if (market != null && isTraded(market)) {
            return market;
        }
        for (String candidate : new String[]{"hk", "us", "hs"}) {
            if (isTraded(candidate)) {
                return candidate;
            }
        }
        return market;
    }

    /** The market's trade account is offered. */
    private boolean isTraded(String market) {
        Feature feature = tradeAccountFeature(market);
        return feature != null && isSupportFeature(feature);
    }

    private static Feature tradeAccountFeature(String market) {
        // "sh" and "sz" share the A-share account with "hs"; any other market has no account and
        // so is never traded.
        switch (market) {
            case "hk":
                return Feature.TRADE_ACCOUNT_HK;
            case "us":
                return Feature.TRADE_ACCOUNT_US;
            case "hs":
            case "sh":
            case "sz":
                return Feature.TRADE_ACCOUNT_CN;
            default:
                return null;
        }
    }

    /** Hong Kong always; US and A-shares when their watchlist features are offered. */
    @Override
    public List<String> getSearchMarket() {
        List<String> markets = new ArrayList<>();
        markets.add("hk");
        // A-shares add both exchanges, so the fullest list is hk, us, sh, sz.
        if (isSupportFeature(Feature.OPTIONAL_US)) {
            markets.add("us");
        }
        if (isSupportFeature(Feature.OPTIONAL_CN)) {
            markets.add("sh");
            markets.add("sz");
        }
        return markets;
    }

    /** No type3 code is left out. */
    @Override
    public List<Integer> getExcludeType3() {
        return new ArrayList<>();
    }
}
