/*
 * Builds its view in code rather than from a layout. The view is a horizontal list of entrance
 * pages that snaps page by page. Its three entrances open the US ETF screen, the US daily-margin
 * list and the IPO subscription records.
 */
package com.fentalor.stock.module.quote.market

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage
import com.fentalor.stock.module.quote.market.adapter.USMarketEntranceAdapter
import com.yx.basic.base.BaseFragment

/**
 * The US page of the market tab: its entrance modules (the US hot ETFs, the daily margin list,
 * the IPO subscription records), a page of four at a time.
 */
class UsMarketFragment : BaseFragment() {

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val list = RecyclerView(inflater.context)
        // The view id lets the framework save and restore the list's scroll state with the view
        // hierarchy.
        list.id = R.id.recycler_view
        list.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        // The snap helper settles each swipe on a single page instead of stopping between two
        // pages.
        PagerSnapHelper().attachToRecyclerView(list)
        val entrances = listOf(
            ModuleEntrancePage.EntranceItem(getString(R.string.us_entrance_etf)) {
                startActivity(Intent(it.context, EtfMainActivity::class.java).putExtra("key_intent_market", "us"))
            },
            ModuleEntrancePage.EntranceItem(getString(R.string.us_entrance_margin)) {
                DailyMarginStockActivity.start(it.context, "us")
            },
            ModuleEntrancePage.EntranceItem(getString(R.string.us_entrance_ipo_records)) {
                NewStockSubscribeRecordActivity.start(it.context, 1)
            })
        // All three entrances go into one ModuleEntrancePage, so the adapter receives a single
        // page.
        list.adapter = USMarketEntranceAdapter(inflater.context, listOf(ModuleEntrancePage(entrances)))
        return list
    }
}
