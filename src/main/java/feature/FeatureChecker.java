package feature;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

/**
 * Short forms of the feature strategy's checks; every name asks whether a feature is offered, the
 * forms with several features whether any is.
 */
public final class FeatureChecker {
    private FeatureChecker() {
    }

    public static boolean isEnabled(Feature... features) {
        return SingleManager.getFeatureStrategy().isSupportFeaturesOr(features);
    }

    public static boolean isAnyEnabled(Feature... features) {
        return isEnabled(features);
    }

    public static boolean hasAnyFeature(Feature... features) {
        return isEnabled(features);
    }

    public static boolean isSupported(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isSupportFeature(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isFeatureEnabled(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean hasFeature(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean check(Feature feature) {
        return isEnabled(feature);
    }
}
