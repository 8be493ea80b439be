/*
 * An item decoration that, after the rows are drawn, draws a line labelled with the underlying's
 * price under the row whose strike is the highest one at or below that price. It reads strikes
 * from the SortedList it was built with and draws nothing until setQuoteInfo supplies a quote with
 * a current price.
 */
package com.fentalor.stock.module.option

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import optionchain.OptionChainItem
import java.util.Locale

/**
 * Draws the underlying's price as a line between the strikes it lies between.
 */
class OptionAllDecoration(private val list: SortedList<OptionChainItem>) : RecyclerView.ItemDecoration() {
    private var quoteInfo: QuoteInfo? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResUtils.getTopColor(R.color.colorPrimary)
        textSize = UIUtil.sp2px(11f).toFloat()
        strokeWidth = UIUtil.dip2px(1f).toFloat()
    }

    fun getQuoteInfo() = quoteInfo

    fun setQuoteInfo(quoteInfo: QuoteInfo?) {
        this.quoteInfo = quoteInfo
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // No quote or no current price means nothing is drawn.
        val price = quoteInfo?.quote_data?.now ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Rows being removed report -1, and rows may lie past the list's end, so both are
            // skipped.
            if (position < 0 || position >= list.size()) {
                continue
            }
            // Strikes 10, 12.5, 15 and price 13: only 12.5 is at or below 13 with the next strike
            // above, so the line goes under that row; above every strike the last row gets it,
            // below every strike no row does.
            val below = list[position].strikePrice <= price
            val nextAbove = position + 1 >= list.size() || list[position + 1].strikePrice > price
            if (below && nextAbove) {
                val y = child.bottom.toFloat()
                c.drawLine(0f, y, parent.width.toFloat(), y, paint)
                // The price is printed with two decimals in US format, just above the line.
                c.drawText(String.format(Locale.US, "%.2f", price), UIUtil.dip2px(4f).toFloat(), y - UIUtil.dip2px(2f), paint)
            }
        }
    }
}
