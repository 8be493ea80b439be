package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.HoldRecordFragment
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.TodayOrderFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock

/**
 * The order screen of one stock, opened for a side (1 buy, 2 sell), with the screen's tabs.
 */
class TradeOrderActivity : BaseActivity(), OrderHostView {

    companion object {
        private const val KEY_STOCK = "key_stock"
        private const val KEY_DIRECTION = "key_direction"

        fun start(context: Context, stock: Stock, direction: Int) {
            context.startActivity(
                Intent(context, TradeOrderActivity::class.java)
                    .putExtra(KEY_STOCK, stock)
                    .putExtra(KEY_DIRECTION, direction)
            )
        }
    }

    private lateinit var stock: Stock
    private var direction = 1

    override fun getLayoutId(): Int = R.layout.activity_trade_order

    override fun getBundleData() {
        stock = intent.getParcelableExtra(KEY_STOCK) ?: Stock.newStock("hk", "00700")
        direction = intent.getIntExtra(KEY_DIRECTION, 1)
    }

    override fun initBaseView() {
        showStock()
        val fragments: MutableList<Fragment> = mutableListOf(
            HoldRecordFragment.newInstance(UIUtil.dip2px(49f), 1, stock.market),
            TodayOrderFragment.newInstance(stock.market)
        )
        val titles = listOf(getString(R.string.hold), getString(R.string.today_order))
        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.adapter = TradeFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<YxSlidingTabLayout>(R.id.tab_layout).setViewPager(pager, titles.toTypedArray())
    }

    private fun showStock() {
        val side = getString(if (direction == 2) R.string.order_side_sell else R.string.order_side_buy)
        findViewById<TextView>(R.id.tv_trade_title).text = "$side ${stock.name ?: ""} ${stock.code}"
    }

    /** Opens the screen on another stock and side, as a holdings row asks. */
    fun openTrade(stock: Stock, direction: Int, tradeConfig: Any?) {
        this.stock = stock
        this.direction = direction
        showStock()
    }

    override fun getCurrentMarket(): String = stock.market

    /** The order price, set from a tapped level of the order book. */
    override fun setLeftText(seq: CharSequence?) {
        findViewById<TextView>(R.id.tv_trade_price).text = seq
    }

    override fun setRightText(seq: CharSequence?) {
    }

    override fun onOrderChanged() {
    }

    override fun hideLoading() {
    }
}
