package com.fentalor.stock.module.quote.optional

import android.view.View
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment

/**
 * The watchlist page: the list of the default group (0, every stock).
 */
class OptStockContainerFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_opt_stock_container

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        if (childFragmentManager.findFragmentById(R.id.opt_stock_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.opt_stock_container, OptStockFragment.newInstance(0, getString(R.string.opt_group_all)))
                .commitAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): OptStockContainerFragment = OptStockContainerFragment()
    }
}
