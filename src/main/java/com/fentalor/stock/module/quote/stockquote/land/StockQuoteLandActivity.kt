/*
 * Shows one stock at a time from a list of stock ids passed in the intent. The activity is forced
 * to landscape and its layout is built in code: a StockTitleView above a container that holds a
 * StockDetailFragment. onCreate reads the list and the start index, clamps the index and calls
 * show, which swaps the fragment and rebinds the title. The title's toggle steps through the list
 * and wraps at both ends. position is the state shared by show, onSaveInstanceState and finish.
 * When fromLand is false, finish posts the last index and stock id on the Rx bus.
 */
package com.fentalor.stock.module.quote.stockquote.land

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.Stock
import event.StockSwitchEvent

/**
 * A list of stocks in landscape, one at a time with the title's arrows. Opened from the portrait
 * detail page (fromLand false), it tells that page on leaving which stock it ended on.
 */
class StockQuoteLandActivity : BaseActivity() {
    private val stocks = ArrayList<Stock>()
    private var position = 0
    private var fromLand = false
    private lateinit var title: StockTitleView

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)
        // Ids for which Stock.newStock gives null are dropped, so every index refers to the
        // filtered list, not to the list that was passed in.
        intent.getStringArrayListExtra("key_stocks")?.forEach { id -> Stock.newStock(id)?.let { stocks.add(it) } }
        // A saved index wins over the intent's, so a recreated activity comes back on the stock it
        // last showed.
        position = savedInstanceState?.getInt("key_position") ?: intent.getIntExtra("key_position", 0)
        fromLand = intent.getBooleanExtra("key_from_land", false)
        // An empty list closes the activity at once; finish then posts nothing because the list is
        // empty.
        if (stocks.isEmpty()) {
            finish()
            return
        }
        // Clamps the index to the list: 5 with three stocks becomes 2, and -1 becomes 0.
        position = position.coerceIn(0, stocks.size - 1)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        title = StockTitleView(this, null)
        root.addView(title)
        val container = FrameLayout(this)
        container.id = R.id.stock_fragment_container
        // Height 0 with weight 1 makes the container fill whatever space the title leaves.
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // With a single stock no toggle consumer is set, so the arrows have nothing to switch.
        if (stocks.size > 1) {
            // Adding stocks.size before the modulo keeps the result non-negative. With three
            // stocks, back from 0 gives (0-1+3)%3 = 2, and forward from 2 gives (2+1+3)%3 = 0.
            title.setToggleConsumer { next -> show((position + (if (next) 1 else -1) + stocks.size) % stocks.size) }
        }
        show(position)
    }

    private fun show(index: Int) {
        // The index is recorded first, so onSaveInstanceState and finish always see the stock on
        // screen.
        position = index
        val stock = stocks[index]
        title.attachStock(stock)
        val fragment = StockDetailFragment()
        fragment.initialization(Bundle().apply {
            putString("KEY_MARKET", stock.market)
            putString("KEY_CODE", stock.code)
            putInt("KEY_INDEX", index)
        })
        // commitNowAllowingStateLoss runs the replace immediately rather than queuing it. It also
        // does not throw if the state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.stock_fragment_container, fragment)
            .commitNowAllowingStateLoss()
        // The title follows the page's quote, which brings the name, as the detail page's does.
        title.updateViewModel(fragment.getStockViewModel())
    }

    override fun onDestroy() {
        super.onDestroy()
        // title is lateinit and is only assigned after the empty-list check, so an activity that
        // finished early never set it.
        if (::title.isInitialized) {
            title.release()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("key_position", position)
        super.onSaveInstanceState(outState)
    }

    override fun finish() {
        // Because finish is overridden, every exit that goes through finish posts the event. It
        // posts only when fromLand is false and the list is non-empty.
        if (!fromLand && stocks.isNotEmpty()) {
            SingleManager.getRxBus().post(StockSwitchEvent(position, stocks[position].id))
        }
        super.finish()
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, stocks: ArrayList<String>, position: Int, fromLand: Boolean) {
            val intent = Intent(context, StockQuoteLandActivity::class.java)
            intent.putStringArrayListExtra("key_stocks", stocks)
            intent.putExtra("key_position", position)
            intent.putExtra("key_from_land", fromLand)
            context.startActivity(intent)
        }

        /** Opens the one stock, as from a landscape list. */
        @JvmStatic
        fun startActivity(context: Context, stock: Stock) {
            // This overload passes fromLand true, so leaving the page posts nothing.
            startActivity(context, arrayListOf(stock.id), 0, true)
        }
    }
}
