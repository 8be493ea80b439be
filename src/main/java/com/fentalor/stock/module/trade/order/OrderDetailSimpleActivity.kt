/*
 * Opened with a parcelled stock and an optional display name, it loads the market's orders of the
 * day. It shows those whose symbol is the stock's code, as rows of the shared order list adapter.
 */
package com.fentalor.stock.module.trade.order

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.quote.domainmodel.model.Stock

/**
 * The orders of the day of one stock, opened from its holdings row.
 */
class OrderDetailSimpleActivity : BaseActivity() {

    companion object {
        private const val KEY_STOCK = "key_stock"
        private const val KEY_NAME = "key_name"

        fun start(context: Context, stock: Stock, name: String?) {
            context.startActivity(
                Intent(context, OrderDetailSimpleActivity::class.java)
                    .putExtra(KEY_STOCK, stock)
                    .putExtra(KEY_NAME, name)
            )
        }
    }

    override fun initBaseView() {
        // Without the stock the screen closes before any view is set.
        val stock: Stock = intent.getParcelableExtra(KEY_STOCK) ?: return finish()
        // The title falls back to the stock code when no name was passed.
        title = getString(R.string.stock_orders_title, intent.getStringExtra(KEY_NAME) ?: stock.code)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val adapter = OrderListAdapter()
        list.adapter = adapter
        setContentView(list)
        // Shanghai and Shenzhen stocks query one combined market, HS; others send their market
        // uppercased, so us becomes US.
        val market = if (stock.market == "sh" || stock.market == "sz") "HS" else stock.market.uppercase()
        TradeLoader.get().queryTodayOrderRecord(market).compose(bindToLifecycle()).subscribe({ response ->
            val orders = response.data?.filter { it.symbol == stock.code } ?: emptyList()
            adapter.setItems(orders.flatMap { it.buildOrderItem(this) })
        }, { Tip.showShortToastById(R.string.network_error_try_again) })
    }
}
