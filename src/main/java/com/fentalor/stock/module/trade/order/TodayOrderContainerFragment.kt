package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment

/** The order screen's tab that holds the market's orders of the day (TodayOrderFragment). */
class TodayOrderContainerFragment : BaseFragment() {

    var market: String = "hk"

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?): View =
        FrameLayout(inflater.context).apply { id = R.id.today_order_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.today_order_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.today_order_container, TodayOrderFragment.newInstance(market))
                .commitNow()
        }
    }

    /** Asks for the day's orders again once the list is showing. */
    fun refreshData() {
        val orders = childFragmentManager.findFragmentById(R.id.today_order_container) as? TodayOrderFragment
        if (orders?.view != null) {
            orders.refreshData()
        }
    }
}
