package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the order screen's pages show amounts (true) or mask them.
 */
public class AssetsStateModel extends ViewModel {
    private final MutableLiveData<Boolean> amountVisibleData = new MutableLiveData<>(true);

    public MutableLiveData<Boolean> getAmountVisibleData() {
        return amountVisibleData;
    }
}
