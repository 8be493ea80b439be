/*
 * Loads one market's daily-margin stock list and shows it through a SlimAdapter inside a
 * StateLayout. initBaseView must set up the adapter and stateLayout before load runs, because load
 * writes to both. The state layout's reload button calls load again. In each row, the name, code
 * and ratio views open the stock detail by the row's market and code.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.DailyMarginStockResponse
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseFragment
import java.util.Locale

/**
 * The stocks of one market that may be bought on daily margin today, with their margin ratio; a
 * row opens the stock.
 */
class DailyMarginStockFragment : BaseFragment() {

    companion object {
        /**
         * The market is stored under key_market, the key that load reads back.
         */
        fun newInstance(market: String) = DailyMarginStockFragment().apply {
            arguments = Bundle().apply { putString("key_market", market) }
        }
    }

    private lateinit var stateLayout: StateLayout
    private lateinit var adapter: SlimAdapter

    override fun getLayoutId() = R.layout.fragment_daily_margin_stock

    override fun initBaseView(view: View) {
        stateLayout = view.findViewById(R.id.state_layout)
        stateLayout.setOnReloadListener { load() }
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(mActivity)
        // The code shows the market in upper case: code 00700 in market hk reads 00700.HK. Only
        // the three text views take taps; the row itself has no click listener.
        adapter = SlimAdapter.create()
            .register(R.layout.item_daily_margin_stock, DailyMarginStockResponse.Item::class.java) { item, injector ->
                injector.text(R.id.tv_name, item.name)
                    .text(R.id.tv_code, "${item.code}.${item.market.uppercase(Locale.getDefault())}")
                    .text(R.id.tv_ratio, getString(R.string.daily_margin_ratio, item.marginRatio))
                    .clicked(R.id.tv_name) { StockDetailActivity.startActivity(mActivity, item.market, item.code) }
                    .clicked(R.id.tv_code) { StockDetailActivity.startActivity(mActivity, item.market, item.code) }
                    .clicked(R.id.tv_ratio) { StockDetailActivity.startActivity(mActivity, item.market, item.code) }
            }
            .attachTo(list)
        load()
    }

    private fun load() {
        // Without a market argument, the hk list is queried.
        MarketLoader().queryDailyMarginStocks(arguments?.getString("key_market") ?: "hk")
            .compose(bindToLifecycle())
            .subscribe({
                // An unsuccessful response or a null list counts as empty and shows the empty
                // view; only a stream error shows the error view.
                val items = if (it.isSuccess) it.data?.list.orEmpty() else emptyList()
                adapter.updateData(items)
                if (items.isEmpty()) stateLayout.showEmptyView() else stateLayout.showSuccessView()
            }, { stateLayout.showErrorView() })
    }
}
