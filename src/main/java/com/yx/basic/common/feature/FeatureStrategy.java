package com.yx.basic.common.feature;

import com.fentalor.stock.utils.TradeConfigManager;

import java.util.Map;

/**
 * Reads the features from the navigation config: a feature is offered when its code maps to true.
 */
public class FeatureStrategy implements IFeatureStrategy {
    @Override
    public boolean isSupportFeature(Feature feature) {
        Map<String, Boolean> function = TradeConfigManager.instance.getNavigationConfig().getFunction();
        return Boolean.TRUE.equals(function.get(feature.getCode()));
    }

    @Override
    public boolean isSupportFeaturesOr(Feature... features) {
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

    /**
     * Condition orders have no entry of their own in {@link Feature}: the navigation config names
     * each one as "CONDITION_" + the market's suffix + "_" + its code, e.g. "CONDITION_HK_30".
     */
    @Override
    public boolean isSupportConditionOrder(String market, String code) {
        String suffix = "us".equalsIgnoreCase(market) ? "US" : "hk".equalsIgnoreCase(market) ? "HK" : "CN";
        Map<String, Boolean> function = TradeConfigManager.instance.getNavigationConfig().getFunction();
        return Boolean.TRUE.equals(function.get("CONDITION_" + suffix + "_" + code));
    }

    @Override
    public String getIncludeStockMkt() {
        StringBuilder markets = new StringBuilder("hk");
        if (isSupportFeature(Feature.MARKET_US)) {
            markets.append(",us");
        }
        if (isSupportFeature(Feature.MARKET_CN_INDEX)) {
            markets.append(",hs");
        }
        return markets.toString();
    }
}
