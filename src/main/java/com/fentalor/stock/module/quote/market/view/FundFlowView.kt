/*
 * Lists flow rows under a title, each with a name, a coloured bar and the formatted net flow. The
 * caller supplies the largest flow so that every bar is scaled against one figure, and each update
 * replaces all rows.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.FundFlowResponse
import com.yx.basic.utils.UIUtil
import formatter.QuoteFormatter

/**
 * The underlyings with the most money flowing into (or out of) their derivatives, each with a bar
 * as long as its share of the largest flow.
 */
class FundFlowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        val padding = UIUtil.dip2px(8f)
        title.setPadding(padding, padding, padding, 0)
        addView(title)
        addView(rows)
    }

    /** direction "inflow" or "outflow". */
    fun setType(type: String, direction: String) {
        // Only direction is read, and any value other than inflow picks the outflow title.
        title.setText(if (direction == "inflow") R.string.derivative_fund_in else R.string.derivative_fund_out)
    }

    fun updateFundFlow(response: FundFlowResponse, maxNetInflow: Double) {
        rows.removeAllViews()
        val width = resources.displayMetrics.widthPixels / 3
        for (bean in response.list.orEmpty()) {
            val asset = bean.asset
            val row = LinearLayout(context)
            val padding = UIUtil.dip2px(8f)
            row.setPadding(padding, padding / 2, padding, padding / 2)
            row.addView(TextView(context).apply { text = asset.name }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val color = QuoteFormatter.getChangeColor(asset.netInflow)
            // The absolute value sizes outflows by magnitude, while the colour alone shows the
            // sign. A 1080-pixel screen gives width 360, and a flow of -50 against a maximum of
            // 200 gives share 0.25 and a 90-pixel bar. A zero or negative maximum gives empty
            // bars. A flow above the maximum gives a bar wider than the third.
            val share = if (maxNetInflow > 0) Math.abs(asset.netInflow) / maxNetInflow else 0.0
            row.addView(android.view.View(context).apply { setBackgroundColor(color) },
                LayoutParams((width * share).toInt(), UIUtil.dip2px(12f)))
            row.addView(TextView(context).apply {
                text = QuoteFormatter.formatFlow(asset.netInflow, 0, true)
                setTextColor(color)
                setPadding(padding, 0, 0, 0)
            })
            rows.addView(row)
        }
    }
}
