/*
 * Keeps one publicly settable Stock in a ViewModel, so the stock outlives configuration changes.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.ViewModel;

import com.yx.quote.domainmodel.model.Stock;

/** The finance tab's stock. */
public class StockFinanceViewModel extends ViewModel {
    public Stock stock;
}
