/*
 * A title row with a back arrow, previous and next arrows that stay hidden until
 * setToggleConsumer, and a middle block with the stock name over a sub line. updateViewModel moves
 * the quote observer from the old view model to the new one with observeForever, so only
 * updateViewModel or release detaches it. Each quote update refreshes the name and the sub line.
 * The sub line shows market and code, or price and change once a quote is present and the middle
 * block is tapped; flipperRestore returns it to the code.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import formatter.QuoteFormatter

/**
 * The detail page's title: back, the previous and next stock of the list, and the stock's name
 * and code; once a quote arrives, a tap flips the code line to the price and back.
 */
class StockTitleView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Kept as fields because setToggleConsumer later shows these arrows and sets their clicks.
     */
    private val prev = item(R.id.stock_title_prev, "\u2039")
    private val nameView = TextView(context)
    private val subView = TextView(context)
    private val next = item(R.id.stock_title_next, "\u203A")
    private var stock: Stock? = null
    private var quote: QuoteInfo? = null
    /**
     * Stays set when the page changes, so the price shows again once the new quote arrives, until
     * flipperRestore clears it.
     */
    private var showPrice = false
    private var viewModel: StockDetailViewModel? = null
    private val quoteObserver = Observer<QuoteInfo> { info ->
        quote = info
        // The quote's stock name, when present, replaces the one set by attachStock; a null info
        // keeps the old name and, with quote now null, shows the code line.
        info?.getStock()?.getName()?.let { nameView.text = it }
        showSubLine()
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val back = item(R.id.stock_title_back, "\u2190")
        // Back works only when the context is an Activity; in any other context the tap does
        // nothing.
        back.setOnClickListener { (context as? android.app.Activity)?.onBackPressed() }
        addView(back)
        addView(prev)
        val middle = LinearLayout(context)
        middle.orientation = VERTICAL
        middle.gravity = Gravity.CENTER
        nameView.id = R.id.stock_title_name
        subView.id = R.id.stock_title_code
        nameView.setTextColor(ContextCompat.getColor(context, R.color.stock_title_text))
        subView.setTextColor(ContextCompat.getColor(context, R.color.opt_menu_text))
        middle.addView(nameView)
        middle.addView(subView)
        middle.setOnClickListener {
            // Taps before any quote arrives are ignored, so the line never flips to a missing
            // price.
            if (quote != null) {
                showPrice = !showPrice
                showSubLine()
            }
        }
        addView(middle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(next)
        prev.visibility = GONE
        next.visibility = GONE
    }

    private fun item(id: Int, text: String): TextView {
        val view = TextView(context)
        view.id = id
        view.text = text
        view.textSize = 22f
        view.setPadding(24, 8, 24, 8)
        view.setTextColor(ContextCompat.getColor(context, R.color.stock_title_text))
        return view
    }

    fun attachStock(stock: Stock?) {
        this.stock = stock
        // Falls back to the code when the stock has no name; a null stock clears the name.
        nameView.text = stock?.getName() ?: stock?.code
        showSubLine()
    }

    /** Shows the arrows; the consumer hears true for the next stock, false for the previous. */
    fun setToggleConsumer(consumer: (Boolean) -> Unit) {
        prev.visibility = VISIBLE
        next.visibility = VISIBLE
        prev.setOnClickListener { consumer(false) }
        next.setOnClickListener { consumer(true) }
    }

    /** Follows the stock and quote of the page now showing. */
    fun updateViewModel(viewModel: StockDetailViewModel?) {
        // Detaching from the old view model first stops the previous page's quotes from reaching
        // the title after the switch.
        this.viewModel?.getQuoteInfoLiveData()?.removeObserver(quoteObserver)
        this.viewModel = viewModel
        // The old quote is dropped so the sub line cannot show the previous stock's price.
        quote = null
        // A null view model, or one without a stock, keeps the stock that was shown before.
        viewModel?.stock?.let { attachStock(it) }
        // observeForever is not tied to a lifecycle, so the observer stays until updateViewModel
        // or release removes it; a LiveData that already holds a value delivers it at once.
        viewModel?.getQuoteInfoLiveData()?.observeForever(quoteObserver)
    }

    /** Back to the name and code line. */
    fun flipperRestore() {
        showPrice = false
        showSubLine()
    }

    fun release() {
        // Only the quote link is cut; the stock and the sub line stay as they are.
        viewModel?.getQuoteInfoLiveData()?.removeObserver(quoteObserver)
        viewModel = null
    }

    private fun showSubLine() {
        val current = stock
        subView.text = if (showPrice && quote != null) {
            // The price, two spaces, then the text of QuoteFormatter.formatRoc.
            QuoteFormatter.formatPrice(quote) + "  " + QuoteFormatter.formatRoc(quote)
        } else {
            // The market is upper-cased before the code, so market hk with code 12345 gives HK
            // 12345; the line is empty without a stock.
            current?.let { it.market.uppercase() + " " + it.code } ?: ""
        }
    }
}
