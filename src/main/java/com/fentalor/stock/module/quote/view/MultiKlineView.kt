/*
 * Draws several stocks' closes as percentage change from each stock's first bar, all on one shared
 * scale. setKLineNode turns the bars into percent lists paired with their stocks and triggers a
 * redraw. onDraw takes the min and max over every list so the lines can be compared, then draws
 * each stock's name along the top and its line below, in one of three colours.
 */
package com.fentalor.stock.module.quote.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData

/**
 * The K-lines of several stocks drawn together: each stock's closes as its change from its first
 * bar, on one scale of percent, in its own colour, with its name above.
 */
class MultiKlineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Colours repeat from the fourth stock on, chosen by index modulo 3.
     */
    private val colors = intArrayOf(Color.rgb(47, 111, 237), Color.rgb(240, 140, 30), Color.rgb(150, 60, 200))
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        textSize = 28f
    }
    private var lines: List<Pair<Stock, List<Double>>> = emptyList()

    /** klines holds each stock's bars by its position in stocks. */
    fun setKLineNode(klines: Map<Int, List<KLineData>>, stocks: List<Stock>) {
        // A stock with no entry in klines gets an empty list and shows only its name.
        lines = stocks.mapIndexed { index, stock ->
            val bars = klines[index].orEmpty()
            val first = bars.firstOrNull()?.close ?: 0.0
            // If the first close is 0 or missing, every change becomes 0, which avoids dividing by
            // zero. Otherwise, closes of 50, 55 and 45 become 0, 10 and -10.
            stock to bars.map { if (first == 0.0) 0.0 else (it.close - first) / first * 100 }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val values = lines.flatMap { it.second }
        if (values.isEmpty()) return
        val max = values.maxOrNull()!!
        val min = values.minOrNull()!!
        // When max equals min (for example, all zero), the span is set to 1 so the division stays
        // finite.
        val span = if (max == min) 1.0 else max - min
        // The top 40 px hold the names, and the lines are drawn below them.
        val top = 40f
        val height = height - top
        lines.forEachIndexed { i, (stock, changes) ->
            paint.color = colors[i % colors.size]
            paint.style = Paint.Style.FILL
            // Names are spaced a third of the width apart, so a fourth name or later starts past
            // the right edge.
            canvas.drawText(stock.name ?: stock.code, 8f + i * width / 3f, 30f, paint)
            paint.style = Paint.Style.STROKE
            // A line needs at least two points; with fewer, only the name is drawn.
            if (changes.size < 2) return@forEachIndexed
            val path = Path()
            changes.forEachIndexed { x, change ->
                val px = x * width / (changes.size - 1f)
                // The highest change maps to y = top and the lowest to the bottom. For example,
                // max 10, min -10 and height 200 put 0 at top + 100.
                val py = top + ((max - change) / span * height).toFloat()
                if (x == 0) path.moveTo(px, py) else path.lineTo(px, py)
            }
            canvas.drawPath(path, paint)
        }
    }
}
