package com.fentalor.stock.module.quote.stockquote.finance;

import com.fentalor.stock.R;

/** The finance list page of a Shanghai or Shenzhen stock: the items under the A-share statements' names. */
public class AshareFinanceListFragment extends FinanceListFragment {
    @Override
    protected int getItemNames() {
        return R.array.finance_report_items_ashare;
    }
}
