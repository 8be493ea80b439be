package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity
import com.yx.quote.domainmodel.model.Stock

/**
 * The tick-and-deal page of a stock: its deals of the day by price and by exchange.
 */
class TickDealActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_tick_deal

    override fun initBaseView() {
        // If the extras do not form a stock, the page stays blank and nothing is loaded.
        val stock = Stock.newStock(intent.getStringExtra(KEY_MARKET), intent.getStringExtra(KEY_CODE)) ?: return
        // A missing name falls back to the stock code.
        findViewById<TitleBar>(R.id.title_bar).setTitle(intent.getStringExtra(KEY_NAME) ?: stock.code)
        val viewModel = ViewModelProvider(this).get(TickDealViewModel::class.java)
        val priceAdapter = DealStaticsAdapter(this)
        val exchangeAdapter = DealStaticsExchangeAdapter(this)
        findViewById<RecyclerView>(R.id.deal_price_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = priceAdapter
        }
        findViewById<RecyclerView>(R.id.deal_exchange_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = exchangeAdapter
        }
        viewModel.priceData.observe(this) {
            // A null emission clears the adapter's list.
            priceAdapter.priceList = it?.priceList
            priceAdapter.notifyDataSetChanged()
        }
        viewModel.exchangeData.observe(this) {
            exchangeAdapter.exchangeList = it?.list
            exchangeAdapter.notifyDataSetChanged()
        }
        // A missing previous close defaults to 0.0, and rows are then coloured against zero.
        viewModel.load(stock, intent.getDoubleExtra(KEY_PCLOSE, 0.0))
    }

    companion object {
        private const val KEY_MARKET = "key_market"
        private const val KEY_CODE = "key_code"
        private const val KEY_NAME = "key_name"
        private const val KEY_PCLOSE = "key_pclose"

        @JvmStatic
        fun start(context: Context, stock: Stock, previousClose: Double) {
            context.startActivity(Intent(context, TickDealActivity::class.java)
                .putExtra(KEY_MARKET, stock.market).putExtra(KEY_CODE, stock.code)
                .putExtra(KEY_NAME, stock.getName()).putExtra(KEY_PCLOSE, previousClose))
        }
    }
}
