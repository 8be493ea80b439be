/*
 * Builds a vertical row: a label, a number field holding the starting value, and a hint naming the
 * allowed range. getValue parses the field, and isSettingCorrect checks the result against
 * min..max and recolours the hint to match.
 */
package com.fentalor.stock.module.quote.stockquote.views.core

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.BaseCoreConfig

/**
 * A whole-number period of an indicator, valid from [min] to [max]; out of range the row says so.
 */
class CycleSettingView(
    context: Context, config: BaseCoreConfig, label: String, value: Int,
    private val min: Int, private val max: Int
) : BaseTechSettingView<BaseCoreConfig, Int>(context, config) {
    private val input = EditText(context)
    private val hint = TextView(context)

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = label })
        input.id = R.id.tech_cycle_input
        // The number input type brings up a digit keyboard for the field.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setText(value.toString())
        addView(input)
        hint.text = context.getString(R.string.tech_cycle_range, min, max)
        addView(hint)
    }

    /**
     * Empty text, text that doesn't parse, or a number outside the Int range all give -1.
     */
    override fun getValue(): Int = input.text.toString().toIntOrNull() ?: -1

    override fun isSettingCorrect(): Boolean {
        // Both ends are inclusive. With min 1 and max 250, a value of 250 passes, while 0 fails
        // and so does an empty field, which reads as -1.
        val correct = getValue() in min..max
        hint.setTextColor(context.getColor(if (correct) R.color.opt_menu_text else R.color.fall))
        return correct
    }
}
