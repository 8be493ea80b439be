/*
 * Binds each account card of the list to a nested RecyclerView of that account's today orders from
 * the latest summary. The row adapter is created once per card view, and each bind gives it fresh
 * data. The empty text shows when the account has no orders or no card. While isViewModelFlagOn
 * holds, each row's price and quantity text is replaced by "***".
 */
package com.fentalor.stock.module.trade.hold

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector

/**
 * Today's orders of each account card. Quantities and prices are masked with "***" while the
 * view-model flag is on.
 */
class AccountListTodayOrderFragment : BaseAccountListFragment() {

    override val accountCardType: Int
        get() = R.layout.item_account_list_today_order

    override fun bindAccountItem(assetAccount: AssetAccount, injector: IViewInjector) {
        val itemRv = injector.findViewById<RecyclerView>(R.id.item_rv)
        itemRv.isNestedScrollingEnabled = false
        // A recycled card keeps its adapter, so only the first bind registers the row layout;
        // later binds just swap the data.
        if (itemRv.adapter == null) {
            itemRv.layoutManager = LinearLayoutManager(itemRv.context)
            SlimAdapter.create().register(
                R.layout.item_today_order,
                AssetsResponse.TodayOrder::class.java
            ) { order, rowInjector -> bindOrder(order, rowInjector) }
                .attachTo(itemRv)
        }
        val orders = assetAccount.holdAssetItem?.todayOrders ?: emptyList()
        (itemRv.adapter as SlimAdapter).updateData(orders)
        injector.visibility(R.id.item_tv_empty, if (orders.isEmpty()) View.VISIBLE else View.GONE)
    }

    private fun bindOrder(order: AssetsResponse.TodayOrder, injector: IViewInjector) {
        val hide = isViewModelFlagOn
        injector.text(R.id.tv_order_name, "${order.stockName ?: "--"} ${order.stockCode ?: ""}")
        injector.text(
            R.id.tv_order_side,
            getString(if (order.entrustSide == 1) R.string.order_side_buy else R.string.order_side_sell)
        )
        injector.text(
            R.id.tv_order_price_qty,
            if (hide) "***" else "${order.entrustPrice ?: "--"} × ${order.entrustQty ?: "--"}"
        )
        injector.text(R.id.tv_order_status, order.statusName ?: "--")
    }
}
