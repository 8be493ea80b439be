/*
 * Builds the watchlist page from child fragments: a HK index strip, a row of group tabs, the shown
 * group's list and a compact signal list under it. Tab taps and user changes all go through
 * showGroup, which records the group in shownGroupId, marks its tab and swaps list and signals
 * together. showGroupTabs rebuilds the user's group tabs each time the page becomes visible and
 * reads shownGroupId to mark the selected one.
 */
package com.fentalor.stock.module.quote.optional

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import optstock.OptStockManager

/**
 * The watchlist page: the HK index strip, the default group (0, every stock), the groups the user
 * added or the held stocks (group 4), and under them the compact signals of the shown list (of all
 * stocks for a signed-out user).
 */
class OptStockContainerFragment : BaseFragment() {

    private var shownGroupId = 0

    override fun getLayoutId(): Int = R.layout.fragment_opt_stock_main

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        view!!.findViewById<View>(R.id.tv_group_all).setOnClickListener { showGroup(0) }
        view.findViewById<View>(R.id.tv_group_hold).setOnClickListener { showGroup(OptStockManager.HOLD_GROUP) }
        // The list container is empty only on a first build; after recreation the fragment manager
        // restores the index strip, list and signals, so nothing is added again.
        if (childFragmentManager.findFragmentById(R.id.opt_stock_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.opt_index_container, OptIndexFragment.newInstance("hk"))
                .commitAllowingStateLoss()
            showGroup(0)
        }
        // a login or log-out shows the new user's watchlist and the signals that user gets
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showGroup(0) }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            showGroupTabs()
        }
    }

    /** A tab for each group the user added, between the default group and the holdings. */
    private fun showGroupTabs() {
        val tabs = requireView().findViewById<ViewGroup>(R.id.layout_group_tabs)
        val all = tabs.findViewById<TextView>(R.id.tv_group_all)
        // Keeps the first child (the default tab) and the last (the holdings tab) and removes the
        // tabs between; e.g. with [all, A, B, hold] it removes two. The row must hold at least
        // those two.
        tabs.removeViews(1, tabs.childCount - 2)
        for (group in SingleManager.getOptStockManager().groupList) {
            if (group.id == 0 || group.id == OptStockManager.HOLD_GROUP) continue
            val tab = TextView(requireContext())
            tab.text = group.name
            tab.tag = group.id
            tab.isSelected = group.id == shownGroupId
            tab.setPadding(all.paddingLeft, all.paddingTop, all.paddingRight, all.paddingBottom)
            tab.setOnClickListener { showGroup(group.id, group.name) }
            // Inserting before the last child keeps the holdings tab at the end and the user's
            // groups in list order.
            tabs.addView(tab, tabs.childCount - 1)
        }
    }

    private fun showGroup(groupId: Int, groupName: String? = null) {
        shownGroupId = groupId
        val hold = groupId == OptStockManager.HOLD_GROUP
        requireView().findViewById<View>(R.id.tv_group_all).isSelected = groupId == 0
        requireView().findViewById<View>(R.id.tv_group_hold).isSelected = hold
        val tabs = requireView().findViewById<ViewGroup>(R.id.layout_group_tabs)
        // Skips the fixed first and last tabs set above; the tag is a boxed Int, so == compares
        // values.
        for (i in 1 until tabs.childCount - 1) {
            tabs.getChildAt(i).isSelected = tabs.getChildAt(i).tag == groupId
        }
        // Only the user's group tabs pass a name, so a missing one is the default group's.
        val list = if (hold) OptStockHoldFragment.newInstance(groupId, getString(R.string.hold))
        else OptStockFragment.newInstance(groupId, groupName ?: getString(R.string.opt_group_all))
        // Holdings get the held signals, a signed-in user the watchlist signals, anyone else the
        // fragment given market "hk".
        val monitor: Fragment = when {
            hold -> MonitorSmallHoldFragment()
            SingleManager.getUserInfo().isLogin -> MonitorSmallOptFragment()
            else -> MonitorSmallAllFragment()
        }
        monitor.arguments = Bundle().apply { putString("market", if (monitor is MonitorSmallAllFragment) "hk" else "optional") }
        // Both swaps share one commit, so list and signals change together; allowing state loss
        // lets a user-change event that arrives after the state is saved still swap them.
        childFragmentManager.beginTransaction()
            .replace(R.id.opt_stock_container, list)
            .replace(R.id.opt_monitor_container, monitor)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(): OptStockContainerFragment = OptStockContainerFragment()
    }
}
