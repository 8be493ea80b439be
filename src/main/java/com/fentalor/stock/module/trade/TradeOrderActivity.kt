package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.OrderTradeView
import com.fentalor.stock.module.trade.order.TradeOrderPresenter
import com.yx.basic.base.BaseActivity
import com.yx.quote.domainmodel.model.Stock
import tradeconfig.TradeConfig

/**
 * The order screen of one stock, opened for a side (1 buy, 2 sell): the order form with the
 * screen's tabs, in TradeOrderSimpleFragment. A trade config opens it on a pending order to modify.
 */
class TradeOrderActivity : BaseActivity(), OrderHostView {

    companion object {
        private const val KEY_STOCK = "key_stock"
        private const val KEY_DIRECTION = "key_direction"
        private const val KEY_TRADE_CONFIG = "key_trade_config"

        fun start(context: Context, stock: Stock, direction: Int) {
            start(context, stock, direction, null)
        }

        fun start(context: Context, stock: Stock, direction: Int, tradeConfig: TradeConfig?) {
            context.startActivity(
                Intent(context, TradeOrderActivity::class.java)
                    .putExtra(KEY_STOCK, stock)
                    .putExtra(KEY_DIRECTION, direction)
                    .putExtra(KEY_TRADE_CONFIG, tradeConfig)
            )
        }
    }

    private lateinit var stock: Stock
    private var direction = 1
    private var tradeConfig: TradeConfig? = null
    private lateinit var fragment: TradeOrderSimpleFragment
    private lateinit var presenter: TradeOrderPresenter

    override fun getLayoutId(): Int = R.layout.activity_trade_order

    override fun getBundleData() {
        stock = intent.getParcelableExtra(KEY_STOCK) ?: Stock.newStock("hk", "00700")
        direction = intent.getIntExtra(KEY_DIRECTION, 1)
        tradeConfig = intent.getParcelableExtra(KEY_TRADE_CONFIG)
    }

    override fun initBaseView() {
        showOrderFragment()
    }

    private fun showOrderFragment() {
        fragment = BaseTradeOrderFragment.newInstance(stock, direction, tradeConfig, TradeOrderSimpleFragment())
        presenter = TradeOrderPresenter(this, fragment)
        // a stock picked on the search arrives while the search still covers this screen
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss()
    }

    /** Opens the screen on another stock and side, as a holdings row asks. */
    fun openTrade(stock: Stock, direction: Int, tradeConfig: TradeConfig?) {
        this.stock = stock
        this.direction = direction
        this.tradeConfig = tradeConfig
        showOrderFragment()
    }

    /** The loader of the order form's quantities, quotes and orders. */
    fun getOrderTradeView(): OrderTradeView = presenter

    /** The form's title (buy, sell or modify), shown with the stock. */
    fun updateFromFragment(text: String) {
        findViewById<TextView>(R.id.tv_trade_title).text = "$text ${stock.name ?: ""} ${stock.code}"
    }

    /** The order price as shown, which the order book marks among its levels. */
    override fun getCurrentMarket(): String = fragment.getCurrentMarket()

    /** The order price, set from a tapped level of the order book. */
    override fun setLeftText(seq: CharSequence?) {
        fragment.setLeftText(seq)
    }

    override fun setRightText(seq: CharSequence?) {
        fragment.setRightText(seq ?: "")
    }

    override fun onOrderChanged() {
        fragment.onOrderChanged()
    }

    override fun hideLoading() {
        presenter.dismissLoading()
    }
}
