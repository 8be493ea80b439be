package com.yx.basic.common.feature;

import java.util.List;

/**
 * Tells which features the app offers.
 */
public interface IFeatureStrategy {
    boolean isSupportFeature(Feature feature);

    /**
     * True when any of the features is offered.
     */
    boolean isSupportFeaturesOr(Feature... features);

    /**
     * True when every one of the features is offered.
     */
    boolean isSupportFeaturesAnd(Feature... features);

    /**
     * True when any smart order is offered in the market ("us", "hk", or an A-share market), or
     * in any market for null.
     */
    boolean isSupportSmartOrder(String market);

    /** The markets the stock search covers. */
    List<String> getSearchMarket();

    /** The type3 codes the stock search leaves out. */
    List<Integer> getExcludeType3();
}
