/*
 * Keeps HKSCHS points newest first and draws them in an inner ChartView as bars above or below a
 * middle line, with a text legend above. setData appends each page at the end of the list, and
 * because drawing runs the list in reverse, older days appear further left. A touch on the chart
 * maps to one point, which is shown in the legend and sent to the cross callback. A press near the
 * left edge asks the load listener for more, and clear empties the list.
 */
package com.fentalor.stock.module.quote.market.view.capital

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.bean.PlateQuote
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse
import com.yx.basic.utils.UIUtil
import formatter.QuoteFormatter

/**
 * The northbound daily net buy (HKSCHS) as bars, oldest on the left, over the pages loaded so far.
 * Touching a bar shows its day in the legend and reports it as crossed; touching the left edge
 * asks for the next older page.
 */
class CapitalFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    interface OnCrossCallBack {
        fun onCross(quote: PlateQuote?)
    }

    /** Newest first, as the pages arrive. */
    private val points = ArrayList<CapitalFlowKlineResponse.Point>()
    private val legend = TextView(context)
    private val chart = ChartView(context)
    private var loadMoreListener: OnLoadMoreListener? = null
    private var crossCallBack: OnCrossCallBack? = null

    init {
        orientation = VERTICAL
        val padding = UIUtil.dip2px(8f)
        legend.setPadding(padding, padding, padding, 0)
        addView(legend)
        addView(chart, LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(120f)))
        showLegend(null)
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    fun setOnCrossCallBack(callBack: OnCrossCallBack) {
        crossCallBack = callBack
    }

    /** Adds a page of older days. */
    fun setData(response: CapitalFlowKlineResponse) {
        // Only the HKSCHS series of a response is used. A response without it adds nothing but
        // still resets the legend and redraws.
        response.codeKlineList.firstOrNull { it.code == "HKSCHS" }?.let { points.addAll(it.klineList) }
        showLegend(null)
        chart.invalidate()
    }

    fun clear() {
        points.clear()
        showLegend(null)
        chart.invalidate()
    }

    private fun showLegend(point: CapitalFlowKlineResponse.Point?) {
        // With no touched point the legend falls back to the newest day, or to the title alone
        // when the list is empty.
        val shown = point ?: points.firstOrNull()
        legend.text = context.getString(R.string.capital_flow_day) +
            (shown?.let { "  ${it.day}  ${QuoteFormatter.formatFlow(it.value, 2, true)}" } ?: "")
    }

    private inner class ChartView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            if (points.isEmpty()) {
                return
            }
            // Bars are scaled by the largest absolute value, and 1.0 stands in when every value is
            // zero so the division stays finite.
            val max = points.maxOf { Math.abs(it.value) }.takeIf { it > 0 } ?: 1.0
            val barWidth = width.toFloat() / points.size
            val middle = height / 2f
            points.asReversed().forEachIndexed { i, point ->
                paint.color = QuoteFormatter.getChangeColor(point.value)
                // Positive values rise above the middle and negative ones fall below it. With
                // height 120 and maximum 100, a value of 50 draws from 30 to 60 and a value of -50
                // from 60 to 90; the -1 leaves a one-pixel gap between bars.
                val top = middle - (point.value / max * middle).toFloat()
                canvas.drawRect(i * barWidth, Math.min(top, middle), (i + 1) * barWidth - 1, Math.max(top, middle), paint)
            }
            paint.color = ContextCompat.getColor(context, R.color.capital_flow_line)
            canvas.drawLine(0f, middle, width.toFloat(), middle, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (points.isEmpty() || width == 0) {
                return false
            }
            // Lifting or cancelling the touch ends the crossing: the legend returns to the newest
            // day and the callback receives null.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                showLegend(null)
                crossCallBack?.onCross(null)
                return true
            }
            // Only the press that starts a touch inside the left eighth asks for more, so moving
            // there repeats nothing, and that press still goes on to show its bar.
            if (event.action == MotionEvent.ACTION_DOWN && event.x < width / 8f) {
                loadMoreListener?.onLoadMore()
            }
            // x picks a drawn bar counting from the left, and because drawing is reversed the list
            // index counts from the end. With width 800 and 4 points, x = 300 gives bar 1 and
            // points[2], the second oldest.
            val index = (event.x / width * points.size).toInt().coerceIn(0, points.size - 1)
            val point = points[points.size - 1 - index]
            showLegend(point)
            crossCallBack?.onCross(PlateQuote("HKSCHS", point.day, point.value))
            return true
        }
    }
}
