package com.fentalor.stock.module.trade.hold

import android.view.View
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment

/**
 * The today tab of the asset page: holds the per-account list of today's orders.
 */
class AccountListTodayOrderContainerFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_account_list_today_order_container

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        if (childFragmentManager.findFragmentById(R.id.today_order_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.today_order_container, AccountListTodayOrderFragment())
                .commitAllowingStateLoss()
        }
    }
}
