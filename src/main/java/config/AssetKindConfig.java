package config;

import java.util.Collections;
import java.util.Set;

/**
 * Facts about the asset kinds of the account summary.
 */
public final class AssetKindConfig {
    /** Kinds summed over all currencies and shown in the summary's currency. */
    private static final Set<String> MULTI_CURRENCY_KINDS = Collections.singleton("cash");

    private AssetKindConfig() {
    }

    public static Set<String> multiCurrencyKinds() {
        return MULTI_CURRENCY_KINDS;
    }
}
