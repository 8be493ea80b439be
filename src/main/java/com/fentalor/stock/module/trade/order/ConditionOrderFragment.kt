/*
 * Lists one market's pending orders, taken from the account's assets summary. initBaseView finds
 * the views, builds the adapter and then loads. refreshData picks the market's card from the
 * summary, hands its orders to the adapter, toggles the empty note and posts the count.
 * createAdapter, ordersOf and postCount are the hooks a subclass replaces to list another kind of
 * order from the same card.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemConditionOrderBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import event.ConditionCountEvent

/**
 * The order screen's tab of the market's condition orders waiting for their trigger, read from the
 * account summary's card of the market.
 */
open class ConditionOrderFragment : BaseFragment() {

    companion object {
        fun newInstance(market: String): ConditionOrderFragment =
            ConditionOrderFragment().apply { arguments = Bundle().apply { putString("key_market", market) } }
    }

    /**
     * Without arguments the tab falls back to the Hong Kong market.
     */
    protected val market: String get() = arguments?.getString("key_market") ?: "hk"
    protected lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView

    override fun getLayoutId(): Int = R.layout.fragment_order_tab_list

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyView = view.findViewById(R.id.tv_empty)
        // The adapter must exist before the first load, since refreshData reads it back from the
        // list.
        createAdapter()
        refreshData()
    }

    protected open fun createAdapter() {
        SlimAdapter.create().register(
            R.layout.item_condition_order, ConditionOrderResponse.ConditionOrderBean::class.java
        ) { data, injector ->
            OrderItemBinder.bindConditionOrder(ItemConditionOrderBinding.bind(injector.itemView()), data, injector)
        }.attachTo(recyclerView)
    }

    /** The card's orders that this tab lists. */
    protected open fun ordersOf(card: AssetsResponse.HoldAssetRespVO?): List<Any> = card?.conditionOrders ?: emptyList()

    protected open fun postCount(count: Int) {
        SingleManager.getRxBus().post(ConditionCountEvent(count, market))
    }

    fun refreshData() {
        // Called before initBaseView (for example from a parent screen), it does nothing, because
        // the views are not yet bound.
        if (!::recyclerView.isInitialized) return
        val cardType = when (market) {
            "hk" -> 1
            "us" -> 2
            else -> 3
        }
        TradeLoader.get().getAssets(null).compose(bindToLifecycle()).subscribe({ response ->
            val card = response.data?.holdAssetRespVOS?.firstOrNull { it.appCardType == cardType }
            val orders = ordersOf(card)
            (recyclerView.adapter as? SlimAdapter)?.updateData(orders)
            emptyView.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
            postCount(orders.size)
        }, {
            // On failure the rows already shown stay in place and no count is posted.
            emptyView.visibility = View.VISIBLE
        })
    }
}
