/*
 * Builds one horizontal row of four weighted cells, with name and count twice as wide as price and
 * change, and bind fills them from an underlying's data. bind also sets a click that reports the
 * asset's market and symbol to the listener it is given.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.Utils
import formatter.QuoteFormatter

/**
 * One underlying of the derivative page: name, price, change and the count of each side. A tap
 * makes it the page's underlying.
 */
class UnderlyingItemView(context: Context) : LinearLayout(context) {

    interface UnderlyingListener {
        fun onUnderlyingChanged(market: String, symbol: String)
    }

    /**
     * cell adds each TextView as it is created, so the order of these declarations is the
     * left-to-right order of the cells.
     */
    private val nameView = cell(2f)
    private val priceView = cell(1f)
    private val rocView = cell(1f)
    private val countView = cell(2f)

    init {
        orientation = HORIZONTAL
        val padding = UIUtil.dip2px(8f)
        setPadding(padding, padding, padding, padding)
    }

    private fun cell(weight: Float) = TextView(context).also {
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, weight))
    }

    /** cbbc 1 counts bulls and bears, 0 calls and puts. */
    fun bind(item: AssetWarrantResponse.Item, cbbc: Int, listener: UnderlyingListener?) {
        // An item without an asset leaves the row unfilled and without a click.
        val asset = item.asset ?: return
        nameView.text = asset.name
        // latestPrice is divided by 10 to the power priceBase, so 12345 with priceBase 2 gives
        // 123.45.
        priceView.text = Utils.reBuildNum(asset.priceBase, asset.latestPrice / Math.pow(10.0, asset.priceBase.toDouble()))
        // pctchng is divided by 100, so 123 gives 1.23 before the percent sign is added.
        rocView.text = Utils.reBuildNumWidthSign(2, asset.pctchng / 100.0) + "%"
        val color = QuoteFormatter.getChangeColor(asset.pctchng.toDouble())
        priceView.setTextColor(color)
        rocView.setTextColor(color)
        countView.text = context.getString(if (cbbc == 1) R.string.derivative_bull_bear else R.string.derivative_call_put,
            item.upCount, item.downCount)
        setOnClickListener { listener?.onUnderlyingChanged(asset.market, asset.symbol) }
    }
}
