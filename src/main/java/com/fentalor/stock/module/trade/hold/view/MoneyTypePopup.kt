/*
 * Each call to show builds a new PopupWindow holding a vertical list with one row per entry of the
 * fixed currency list. Tapping a row closes the popup and passes that row's index and currency to
 * the callback.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.fentalor.stock.utils.CurrencyUtils
import com.yx.basic.utils.UIUtil

/**
 * Drops down the currencies the account summary can be shown in; a pick calls [onSelected] with
 * its position and currency.
 */
class MoneyTypePopup(
    private val context: Context,
    private val onSelected: (Int, MoneyType) -> Unit
) {
    /** A currency of the summary. */
    class MoneyType(private val code: String) {
        fun currencyCode(): String = code
    }

    /**
     * This order fixes the positions handed to onSelected: 0 HKD, 1 USD, 2 CNY.
     */
    private val items = listOf(MoneyType("HKD"), MoneyType("USD"), MoneyType("CNY"))

    val itemCount: Int
        get() = items.size

    /** Shows the list under [anchor], the currency named [current] marked. */
    fun show(anchor: View, current: String?) {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        // Focusable, so the popup takes key input and the back key closes it.
        val popup = PopupWindow(
            list,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        items.forEachIndexed { index, item ->
            val name = CurrencyUtils.getCurrencyName(item.currencyCode())
            val row = TextView(context)
            row.text = name
            row.textSize = 14f
            // The match is against the display name from CurrencyUtils, not the code, so current
            // must be given in that same form or no row is marked.
            row.setTextColor(if (name == current) Color.parseColor("#FF2F6BFF") else Color.parseColor("#FF1A1A1A"))
            val padding = UIUtil.dip2px(12f)
            row.setPadding(padding, padding / 2, padding, padding / 2)
            row.setOnClickListener {
                // Dismissed first, so the popup is already closed when the callback runs.
                popup.dismiss()
                onSelected(index, item)
            }
            list.addView(row)
        }
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.showAsDropDown(anchor)
    }
}
