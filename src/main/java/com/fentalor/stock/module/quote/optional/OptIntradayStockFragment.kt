/*
 * Shows a watchlist list page for group 1, titled with the HK group name, as a child fragment
 * added the first time the view is built. newInstance stores a market and a search flag in the
 * arguments under "argMarket" and "ARGS_IS_SEARCH".
 */
package com.fentalor.stock.module.quote.optional

import android.os.Bundle
import android.view.View
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment

/**
 * The intraday (HK day-margin) page of the watchlist: the list of the HK group (1).
 */
class OptIntradayStockFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_opt_stock_container

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        // After recreation the child fragment manager restores the list, so it is added only while
        // the container is still empty.
        if (childFragmentManager.findFragmentById(R.id.opt_stock_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.opt_stock_container, OptStockFragment.newInstance(1, getString(R.string.opt_group_hk)))
                .commitAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(market: String? = null, search: Boolean = false): OptIntradayStockFragment =
            OptIntradayStockFragment().apply {
                arguments = Bundle().apply {
                    putString("argMarket", market)
                    putBoolean("ARGS_IS_SEARCH", search)
                }
            }
    }
}
