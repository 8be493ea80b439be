/*
 * Fills one text view with a title line followed by one line per report entry: the underlying's
 * name, the report date, the count and a unit word. The unit follows the type given to
 * setDerivativeType, which must come before updateReport. An empty list hides the view.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse

/**
 * The underlyings with derivatives whose results come soonest, one a line; hidden while there are none.
 */
class FinancialReportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var derivativeType = "warrant"

    init {
        visibility = GONE
    }

    fun setDerivativeType(type: String) {
        derivativeType = type
    }

    fun updateReport(response: FinancialReportResponse) {
        visibility = if (response.list.isEmpty()) GONE else VISIBLE
        val unit = context.getString(if (derivativeType == "cbbc") R.string.derivative_cbbc else R.string.derivative_warrant)
        text = (listOf(context.getString(R.string.derivative_finance_title)) +
            response.list.map { "${it.asset?.name}  ${it.reportDate}  ${it.count} $unit" }).joinToString("\n")
    }
}
