package com.fentalor.stock.module.quote.stockquote.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentalor.stock.R

/**
 * A grid of named cells, each with a value under its name. Setting the column count starts the
 * grid afresh.
 */
class HandicapView(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {

    override fun setColumnCount(columnCount: Int) {
        removeAllViews()
        super.setColumnCount(columnCount)
    }

    /** Adds a cell showing [name]; a clickable cell calls [listener] when tapped. */
    fun addItemView(name: String?, clickable: Boolean, listener: View.OnClickListener?) {
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 8, 0, 8)
        }
        cell.addView(TextView(context).apply {
            text = name
            setTextColor(ContextCompat.getColor(context, R.color.textColorDefault))
        })
        cell.addView(TextView(context))
        if (clickable) {
            cell.setOnClickListener(listener)
        }
        addView(cell, LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f)).apply { width = 0 })
    }

    /** Shows [value] in [color] under the name of cell [index]. */
    fun setItemValue(index: Int, value: String?, color: Int) {
        val cell = getChildAt(index) as? LinearLayout ?: return
        (cell.getChildAt(1) as TextView).apply {
            text = value
            setTextColor(color)
        }
    }
}
