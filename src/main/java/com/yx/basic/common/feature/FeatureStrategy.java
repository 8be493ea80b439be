package com.yx.basic.common.feature;

import com.fentalor.stock.utils.TradeConfigManager;

import java.util.ArrayList;
import java.util.List;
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

    /** Hong Kong always; US and A-shares when their watchlist features are offered. */
    @Override
    public List<String> getSearchMarket() {
        List<String> markets = new ArrayList<>();
        markets.add("hk");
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
