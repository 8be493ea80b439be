package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * A tab page of the stock detail page; its id tells the host which tab it is.
 */
public abstract class BaseStockTabFragment extends BaseFragment {

    public abstract int getTabId();
}
