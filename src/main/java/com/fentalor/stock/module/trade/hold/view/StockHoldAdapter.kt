/*
 * maxRows caps the shown rows, and when holdCount exceeds that number, one extra count line
 * follows them as a second view type. Row positions are bound through the base adapter with the
 * row layout and bindRow, while the count line fills a TextView. The setters only store a flag or
 * a count, so callers must have the list rebound before a change shows.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.fentalor.stock.utils.AdJumpHandler
import com.fentalor.stock.utils.NumberUtils
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder

/**
 * The rows of a holdings table. With [showCode] each name shows its code beneath; [maxRows] > 0
 * caps the rows shown. A tap on a row runs [onRowClick]. When holdings were left out (zero
 * positions), a last line tells how many are shown.
 */
class StockHoldAdapter(
    context: Context,
    private val showCode: Boolean,
    datas: List<HoldInfo>,
    private val maxRows: Int,
    private val onRowClick: Runnable
) : HVSRecyclerAdapter<Any>(context, datas) {
    private var hide = false
    private var holdCount = 0
    private var todayProfitHidden = false

    fun setHide(hide: Boolean) {
        this.hide = hide
    }

    /** The number of holdings before any were left out. */
    fun setHoldCount(holdCount: Int) {
        this.holdCount = holdCount
    }

    fun setTodayProfitHidden(hidden: Boolean) {
        todayProfitHidden = hidden
    }

    /**
     * With maxRows 5 and 8 holdings this is 5; with maxRows 0, all 8 rows show.
     */
    private val rowCount: Int
        get() = if (maxRows > 0) minOf(maxRows, datas.size) else datas.size

    /**
     * With holdCount 10 and 5 rows, the count line shows; with holdCount never set (0), it never
     * does.
     */
    private val showCount: Boolean
        get() = holdCount > rowCount

    override fun getItemCount(): Int = rowCount + if (showCount) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < rowCount) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        // The count layout's root must be a TextView, because binding casts itemView to it.
        val layout = if (viewType == 0) rowLayout else R.layout.item_stock_hold_count
        return HVSRecyclerViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: HVSRecyclerViewHolder, position: Int) {
        if (position < rowCount) {
            super.onBindViewHolder(holder, position)
        } else {
            (holder.itemView as TextView).text =
                context.getString(R.string.hold_rows_shown, rowCount, holdCount)
        }
    }

    override fun getRowLayout(): Int = R.layout.item_stock_hold

    override fun bindRow(row: View, item: Any, position: Int) {
        val hold = item as HoldInfo
        row.findViewById<TextView>(R.id.tv_hold_name).text = hold.symbolName ?: "--"
        val code = row.findViewById<TextView>(R.id.tv_hold_code)
        code.text = hold.symbol ?: ""
        code.visibility = if (showCode) View.VISIBLE else View.GONE
        row.findViewById<TextView>(R.id.tv_hold_value).text = masked(hold.marketValue)
        // Reads as hide ? "***" : (the currentAmount text, or "--" when it is null).
        row.findViewById<TextView>(R.id.tv_hold_qty).text = if (hide) "***" else hold.currentAmount?.toString() ?: "--"
        row.findViewById<TextView>(R.id.tv_hold_price).text = hold.lastPrice ?: "--"
        row.findViewById<TextView>(R.id.tv_hold_cost).text = hold.costPrice ?: "--"
        val today = row.findViewById<TextView>(R.id.tv_hold_today_profit)
        // Hidden with GONE, but still filled below, so it is ready when shown again.
        today.visibility = if (todayProfitHidden) View.GONE else View.VISIBLE
        bindProfit(today, hold.todayProfitLocal)
        bindProfit(row.findViewById(R.id.tv_hold_profit), hold.holdingBalance)
        row.findViewById<TextView>(R.id.tv_hold_profit_ratio).text =
            if (hide || hold.holdingBalanceRatio == null) "--" else hold.holdingBalanceRatio + "%"
        // The same Runnable runs for every row; it gets neither the position nor the holding.
        row.setOnClickListener { onRowClick.run() }
    }

    private fun masked(value: String?): String = if (hide) "***" else value ?: "--"

    private fun bindProfit(view: TextView, value: String?) {
        view.text = masked(value)
        // While amounts are hidden, 0.0 is passed, so every masked amount gets the same color
        // whatever its sign.
        AdJumpHandler.setPriceTextColor(if (hide) 0.0 else NumberUtils.parseDouble(value), view)
    }
}
