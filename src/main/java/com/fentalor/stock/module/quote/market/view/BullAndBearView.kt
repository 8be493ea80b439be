/*
 * Rebuilds a vertical stack of text rows from a signal response: a title row, then one row per
 * signal, with the view shown only when the list has entries. The level label comes from the type
 * given to setType, so that call must come before setData to take effect.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.PbSignalResponse
import com.yx.basic.utils.UIUtil
import java.util.Locale

/**
 * The signals: derivatives whose underlying has come near their strike (warrants) or call price
 * (CBBCs); hidden while there are none.
 */
class BullAndBearView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var derivativeType = "warrant"

    init {
        orientation = VERTICAL
        visibility = GONE
    }

    fun setType(type: String) {
        derivativeType = type
    }

    fun setData(response: PbSignalResponse) {
        removeAllViews()
        visibility = if (response.list.isEmpty()) GONE else VISIBLE
        addView(row(context.getString(R.string.derivative_signal_title)))
        val level = context.getString(if (derivativeType == "cbbc") R.string.derivative_call_level else R.string.derivative_strike)
        for (signal in response.list) {
            // distance gets a sign and two decimals under Locale.US, so 3.456 becomes +3.46 and
            // -1.2 becomes -1.20, with a dot whatever the device language.
            addView(row(context.getString(R.string.derivative_signal, signal.code, signal.name, signal.assetName, level,
                String.format(Locale.US, "%+.2f", signal.distance))))
        }
    }

    private fun row(text: String) = TextView(context).apply {
        val padding = UIUtil.dip2px(8f)
        setPadding(padding, padding / 2, padding, padding / 2)
        this.text = text
    }
}
