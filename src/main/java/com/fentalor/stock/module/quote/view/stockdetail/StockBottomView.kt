/*
 * A horizontal bar with a grey-market tag and a button that adds the current stock to list 0 of
 * the shared OptStockManager or removes it. updateViewModel takes the stock from the page's view
 * model and sets the button text. Each tap toggles membership and then reads it again to reset the
 * text. The tag's visibility is driven by greyMarketLiveData, an Observer meant to be attached to
 * a Boolean LiveData.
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
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.Stock

/**
 * The detail page's bottom bar: adds the stock to the watchlist or takes it out, and marks a
 * grey-market stock.
 */
class StockBottomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val greyTag = TextView(context)
    private val optButton = TextView(context)
    private var stock: Stock? = null

    /** Shows the grey-market tag while the stock trades on the grey market. */
    val greyMarketLiveData = Observer<Boolean> { grey ->
        greyTag.visibility = if (grey == true) VISIBLE else GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        greyTag.id = R.id.stock_bottom_grey
        greyTag.setText(R.string.stock_grey_market)
        greyTag.visibility = GONE
        greyTag.setPadding(24, 16, 24, 16)
        optButton.id = R.id.stock_bottom_opt
        optButton.gravity = Gravity.CENTER
        optButton.setPadding(24, 16, 24, 16)
        optButton.setTextColor(ContextCompat.getColor(context, R.color.stock_title_text))
        addView(greyTag)
        // Zero width with a weight of 1 lets the button take all the space the tag leaves.
        addView(optButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        optButton.setOnClickListener { toggleOptional() }
    }

    /** Follows the stock of the page now showing; greyType is that page's grey-market type. */
    fun updateViewModel(viewModel: StockDetailViewModel?, greyType: Int?) {
        stock = viewModel?.stock
        showOptional()
    }

    /**
     * Membership is read fresh from the manager on each call, and the match relies on Stock's
     * equals.
     */
    private fun isOptional(stock: Stock): Boolean = SingleManager.getOptStockManager().getStocks(0).contains(stock)

    private fun toggleOptional() {
        // Taps before a stock is set, or after release, do nothing.
        val current = stock ?: return
        if (isOptional(current)) {
            SingleManager.getOptStockManager().removeStock(0, current)
        } else {
            SingleManager.getOptStockManager().addStock(0, current)
        }
        // The text is set from the manager's state after the change rather than simply flipped, so
        // the button shows what the manager holds.
        showOptional()
    }

    private fun showOptional() {
        val current = stock
        // With no stock the button offers to add.
        optButton.setText(if (current != null && isOptional(current)) R.string.stock_remove_optional else R.string.stock_add_optional)
    }

    fun release() {
        // Clears the stock so later taps are ignored; the grey tag keeps its current visibility.
        stock = null
    }
}
