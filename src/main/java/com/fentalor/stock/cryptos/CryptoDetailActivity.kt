/*
 * Shows a coin's detail by hosting a StockDetailFragment in a frame built in code rather than from
 * a layout. startActivity packs the market and code into the KEY_MARKET and KEY_CODE extras.
 * onCreate then copies those two extras into the fragment's initialization bundle before it places
 * the fragment in the container.
 */
package com.fentalor.stock.cryptos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.yx.basic.base.BaseActivity

/**
 * The detail page of a crypto coin (extras KEY_MARKET, KEY_CODE): its live quote.
 */
class CryptoDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        // The id lets the transaction below target this frame, and lets a fragment restored after
        // recreation find its container again.
        container.id = R.id.stock_fragment_container
        setContentView(container)
        // On recreation the fragment manager restores the earlier fragment itself, so adding a new
        // one then would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = StockDetailFragment()
            fragment.initialization(Bundle().apply {
                putString("KEY_MARKET", intent.getStringExtra("KEY_MARKET"))
                putString("KEY_CODE", intent.getStringExtra("KEY_CODE"))
            })
            // Committing while allowing state loss avoids an exception if the activity's state was
            // already saved, though the transaction may then be lost on restore.
            supportFragmentManager.beginTransaction()
                .replace(R.id.stock_fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, market: String, code: String) {
            val intent = Intent(context, CryptoDetailActivity::class.java)
            // Needed when context is not an Activity, such as an application context, which cannot
            // start an activity outside a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("KEY_MARKET", market)
            intent.putExtra("KEY_CODE", code)
            context.startActivity(intent)
        }
    }
}
