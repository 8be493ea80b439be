/*
 * Wraps OptIntradayStockFragment in its own screen, passing on the market and search-mode extras
 * that the companion's intent builders set.
 */
package com.fentalor.stock.module.quote.optional

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

class OptIntradayStockActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opt_intraday_stock)

        val market = intent.getStringExtra("argMarket")
        // The search flag defaults to false, which is what createIntent yields since it never sets
        // that extra.
        val search = intent.getBooleanExtra("ARGS_IS_SEARCH", false)
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            OptIntradayStockFragment.newInstance(
                market,
                search
            )
        ).commitAllowingStateLoss()
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, market: String?): Intent {
            val intent = Intent(context, OptIntradayStockActivity::class.java)
            intent.putExtra("argMarket", market)
            return intent
        }

        fun createSearchIntent(context: Context, market: String?): Intent {
            return Intent(context, OptIntradayStockActivity::class.java)
                .putExtra("argMarket", market)
                .putExtra("ARGS_IS_SEARCH", true)
        }
    }
}
