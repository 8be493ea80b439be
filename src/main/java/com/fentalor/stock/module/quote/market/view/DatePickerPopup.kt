package com.fentalor.stock.module.quote.market.view

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import com.fentalor.stock.module.quote.api.response.TradeDayResponse

/**
 * A list of trade days to choose from; the chosen day goes to the callback and the list closes.
 */
class DatePickerPopup(
    context: Context,
    private val dates: List<*>,
    private val callback: (TradeDayResponse.DateInfo) -> Unit
) {
    private val dialog = Dialog(context)

    init {
        val days = dates.filterIsInstance<TradeDayResponse.DateInfo>()
        val listView = ListView(context)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
            days.map { "${it.rawDate} ${it.weekday}" })
        listView.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            callback(days[position])
        }
        dialog.setContentView(listView)
    }

    fun show() {
        dialog.show()
    }
}
