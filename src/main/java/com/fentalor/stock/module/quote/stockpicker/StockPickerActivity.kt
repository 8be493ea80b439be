/*
 * Hosts the stock screener fragment for the market named by the launching link's market query
 * parameter, or "hk" when it has none.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.os.Bundle
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

/** Hosts the stock screener of the market that its link names ("fentaLor-goto://stock_screener?market=hs"). */
class StockPickerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_picker)
        // Only on first creation; after recreation the fragment manager brings back the existing
        // fragment.
        if (savedInstanceState == null) {
            val market = intent.data?.getQueryParameter("market") ?: "hk"
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, StockPickerFragment.newInstance(market))
                .commit()
        }
    }
}
