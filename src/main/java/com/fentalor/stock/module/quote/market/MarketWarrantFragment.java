/*
 * Shows the shared derivative page for the warrant type.
 */
package com.fentalor.stock.module.quote.market;

public class MarketWarrantFragment extends DerivativeBaseFragment {
    @Override
    public String getDerivativeType() {
        return "warrant";
    }
}
