/*
 * Views of the quote part. StockChartView maps each price into its own height on a scale that
 * always includes the previous close, and spaces the points evenly across the width.
 * StockPankouView rebuilds one text row per order-book level each time setQuote is called. The
 * remaining classes are FrameLayouts with no behaviour of their own.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentalor.stock.R
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.SeltaLixData
import formatter.QuoteFormatter
import java.util.Locale

/**
 * The time-share chart of the quote part: the day's price line, with the previous close as a
 * dashed middle line.
 */
class StockChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Stroke style makes the path draw as a line rather than a filled shape.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f }
    private var prices: List<Double> = emptyList()
    private var previousClose = 0.0

    fun setLine(points: List<SeltaLixData>, previousClose: Double) {
        prices = points.map { it.price }
        this.previousClose = previousClose
        invalidate()
    }

    /** The number of points drawn. */
    fun getPointCount(): Int = prices.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (prices.isEmpty() || width == 0) return
        // The previous close is folded into high and low so its line always lies inside the view.
        val high = maxOf(prices.maxOrNull() ?: previousClose, previousClose)
        val low = minOf(prices.minOrNull() ?: previousClose, previousClose)
        // A flat day, with every price equal to the previous close, would divide by zero; a range
        // of 1 then puts all points at the bottom.
        val range = if (high > low) high - low else 1.0
        fun y(price: Double) = (height - (price - low) / range * height).toFloat()
        paint.color = ContextCompat.getColor(context, R.color.flat)
        canvas.drawLine(0f, y(previousClose), width.toFloat(), y(previousClose), paint)
        val path = Path()
        // Points spread over the full width: 5 prices on a 400px view are 100px apart and end at x
        // 400; a single price sits at x 0.
        val step = width.toFloat() / maxOf(1, prices.size - 1)
        prices.forEachIndexed { i, price -> if (i == 0) path.moveTo(0f, y(price)) else path.lineTo(i * step, y(price)) }
        // The line takes the change colour of the last price against the previous close.
        paint.color = QuoteFormatter.getChangeColor(prices.last() - previousClose)
        canvas.drawPath(path, paint)
    }
}

/**
 * The order book of the quote part: five bid and ask levels, price and size.
 */
class StockPankouView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setQuote(info: QuoteInfo?) {
        // Old rows are cleared first, so a null quote or missing levels leave the book empty.
        removeAllViews()
        val levels = info?.let { QuoteFormatter.getPositionQuote(it) }?.position_list ?: return
        levels.forEachIndexed { i, level ->
            addView(TextView(context).apply {
                // Each row reads: level number, bid price and size, then ask price and size, with
                // prices to three decimals.
                text = String.format(Locale.US, "%d  %.3f  %d    %.3f  %d", i + 1,
                    level.bid_price, level.bid_size, level.ask_price, level.ask_size)
                setTextColor(ContextCompat.getColor(context, R.color.opt_menu_text))
            })
        }
    }
}

/** Parts of the quote page that no screen here fills: deals, closing auction, tips, grey and IPO progress. */
class StockDealView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class StockCasView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class StockExtraTipView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class GreyProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class IpoProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
