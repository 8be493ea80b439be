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

    /**
     * True when HK quotes are paid per access (BMP quotes), so their use is tracked and not polled.
     */
    boolean isPayPreTimes();

    /**
     * True when the condition order of the code ("30" to "33", "40" to "43") is offered in the
     * market.
     */
    boolean isSupportConditionOrder(String market, String code);

    /**
     * The markets whose stocks news may name, joined by commas, e.g. "hk,us".
     */
    String getIncludeStockMkt();

    /**
     * True when the account card of that type is offered.
     */
    boolean isSupportAppCardType(int appCardType);

    /**
     * True when condition orders are offered in the market ("us", "hk", "hs"), or in any market
     * for null.
     */
    boolean isSupportConditionOrder(String market);

    /**
     * The market if it is traded here, else the first traded market ("hk", "us", "hs"); the market
     * itself when none is.
     */
    String getSupportMarket(String market);

    /** The markets the stock search covers. */
    List<String> getSearchMarket();

    /** The type3 codes the stock search leaves out. */
    List<Integer> getExcludeType3();
}
