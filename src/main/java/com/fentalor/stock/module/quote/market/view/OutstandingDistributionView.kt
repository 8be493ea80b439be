/*
 * Shows one line with the bull and bear outstanding figures, each passed through
 * QuoteFormatter.formatNumber into a string resource. The view stays hidden until the first update
 * and stays visible after it.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse
import formatter.QuoteFormatter

/**
 * The outstanding bull and bear units of the underlying's CBBCs; hidden until they arrive.
 */
class OutstandingDistributionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        visibility = GONE
    }

    fun updateOutstanding(response: PearBullOutstandingResponse, extra: Any?) {
        visibility = VISIBLE
        text = context.getString(R.string.derivative_outstanding,
            QuoteFormatter.formatNumber(response.bullOutstanding), QuoteFormatter.formatNumber(response.bearOutstanding))
    }
}
