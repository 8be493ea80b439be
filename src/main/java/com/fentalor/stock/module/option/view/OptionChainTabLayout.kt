/*
 * A row of equal-width text tabs, one for each Type in declaration order, with the selected tab
 * drawn in the primary colour. Every click is reported to the listener. Every tab except
 * CHAIN_SETTINGS also becomes the selected one, so the settings can open while the highlight stays
 * on the page shown.
 */
package com.fentalor.stock.module.option.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils

/**
 * The chain's tabs: all, calls, puts, and the settings, which opens the settings without leaving
 * the page shown.
 */
class OptionChainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * value is the number that callers read through value(); title is the tab's string resource.
     */
    enum class Type(private val value: Int, val title: Int) {
        ALL_TYPE(0, R.string.option_tab_all),
        CALL_UP(1, R.string.option_tab_call),
        PUT_DOWN(2, R.string.option_tab_put),
        CHAIN_SETTINGS(3, R.string.option_tab_settings);

        fun value() = value
    }

    interface Listener {
        fun onTypeSelected(type: Type)
    }

    private var listener: Listener? = null
    private var selected = Type.ALL_TYPE
    /**
     * Tabs are built and added in Type order, and paint relies on tab i matching Type.values()[i].
     */
    private val tabs = Type.values().map { type ->
        TextView(context).apply {
            text = context.getString(type.title)
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
            setOnClickListener { select(type) }
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * paint runs only here, after tabs and selected have been set above, so the order of these
     * declarations matters.
     */
    init {
        orientation = HORIZONTAL
        paint()
    }

    /**
     * The highlight changes without calling the listener. Unlike a click, this can also mark
     * CHAIN_SETTINGS.
     */
    fun setDefaultSelectedType(type: Type) {
        selected = type
        paint()
    }

    fun setMListener(listener: Listener) {
        this.listener = listener
    }

    private fun select(type: Type) {
        if (type != Type.CHAIN_SETTINGS) {
            selected = type
            paint()
        }
        // The listener is called on every click, including a repeat click on the tab already
        // selected.
        listener?.onTypeSelected(type)
    }

    private fun paint() {
        for ((i, tab) in tabs.withIndex()) {
            tab.isSelected = Type.values()[i] == selected
            // The selected tab takes colorPrimary and every other tab takes the default dark text
            // colour.
            tab.setTextColor(ResUtils.getTopColor(if (tab.isSelected) R.color.colorPrimary else R.color.dark_default_text_color))
        }
    }
}
