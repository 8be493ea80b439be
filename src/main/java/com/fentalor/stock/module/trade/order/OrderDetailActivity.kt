/*
 * Builds its own list as the content view and asks the server for the market's order records. It
 * keeps only the record whose id matches and turns it into rows for the shared order list adapter.
 */
package com.fentalor.stock.module.trade.order

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity

/**
 * One order of the records, found among the market's orders of the last year.
 */
class OrderDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, market: String?, orderId: Long) {
            context.startActivity(
                Intent(context, OrderDetailActivity::class.java)
                    .putExtra("key_market", market)
                    .putExtra("key_order_id", orderId)
            )
        }
    }

    override fun initBaseView() {
        setTitle(R.string.order_detail)
        // Without the extra the id is 0, and without the market the request carries an empty
        // market.
        val id = intent.getLongExtra("key_order_id", 0)
        val market = intent.getStringExtra("key_market") ?: ""
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val adapter = OrderListAdapter()
        list.adapter = adapter
        setContentView(list)
        val request = TradeOrderRequest(null, null, "5", market.uppercase(), null, 1, 1000, null)
        TradeLoader.get().queryAllOrderRecord(request).compose(bindToLifecycle()).subscribe({ response ->
            val order = response.data?.list?.filter { it.orderId == id } ?: emptyList()
            adapter.setItems(order.flatMap { it.buildOrderItem(this) })
        }, { Tip.showShortToastById(R.string.network_error_try_again) })
    }
}
