/*
 * Reuses the condition tab's loading and empty handling and swaps only its three hooks: smart
 * order rows, the card's smart order list and a smart count event.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemSmartOrderBinding
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.common.SingleManager
import event.SmartCountEvent

/** The order screen's tab of the market's smart orders waiting for their trigger. */
class SmartOrderFragment : ConditionOrderFragment() {

    companion object {
        /**
         * Uses the same argument key that the parent's market property reads.
         */
        fun newInstance(market: String): SmartOrderFragment =
            SmartOrderFragment().apply { arguments = Bundle().apply { putString("key_market", market) } }
    }

    override fun createAdapter() {
        SlimAdapter.create().register(
            R.layout.item_smart_order, SmartOrderResponse.SmartOrderBean::class.java
        ) { data, injector ->
            OrderItemBinder.bindSmartOrder(ItemSmartOrderBinding.bind(injector.itemView()), data, injector)
        }.attachTo(recyclerView)
    }

    override fun ordersOf(card: AssetsResponse.HoldAssetRespVO?): List<Any> = card?.smartOrders ?: emptyList()

    /**
     * A separate event type from the condition tab's, carrying the same market.
     */
    override fun postCount(count: Int) {
        SingleManager.getRxBus().post(SmartCountEvent(count, market))
    }
}
