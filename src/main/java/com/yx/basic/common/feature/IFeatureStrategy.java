package com.yx.basic.common.feature;

/**
 * Tells which features the app offers.
 */
public interface IFeatureStrategy {
    boolean isSupportFeature(Feature feature);

    /**
     * True when any of the features is offered.
     */
    boolean isSupportFeaturesOr(Feature... features);
}
