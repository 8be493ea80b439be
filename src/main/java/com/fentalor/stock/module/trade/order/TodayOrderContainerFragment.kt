package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yx.basic.base.BaseFragment

/** The order screen's tab that holds the market's orders of the day (TodayOrderFragment). */
class TodayOrderContainerFragment : BaseFragment() {

    var market: String = "hk"
    private var orders: TodayOrderFragment? = null

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val child = childFragmentManager.findFragmentById(view.id) as? TodayOrderFragment
            ?: TodayOrderFragment.newInstance(market).also {
                childFragmentManager.beginTransaction().replace(view.id, it).commitNow()
            }
        orders = child
    }

    fun refreshData() {
        orders?.refreshData()
    }
}
