/*
 * Shows a stock ranking table, one row per adapter position, for a list that may fill only part of
 * the rows. setData sets three things together: the row count, the adapter position where the
 * first data item appears, and the items. A row that falls outside that range shows "--"
 * placeholders. A filled row shows the name, the code with its upper-cased market, price and
 * change, and gets its remaining columns through column(), which maps a 1-based index into
 * RankCalcUtil.COLUMNS. Tapping a filled row runs LoginChecker.check() first and, if it passes,
 * opens StockDetailActivity on this row's stock.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.StockItem
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.LoginChecker
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import java.util.Locale
import formatter.QuoteFormatter
import rankutil.RankCalcUtil

class RankByRocAdapter(context: Context) :
    HVSRecyclerAdapter<Any>(context, ArrayList(), R.layout.item_rank_by_roc, R.id.scroll_layout) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Adapter position at which dataList[0] is shown; positions below it are placeholder rows.
     */
    private var offset = 0
    /**
     * Null until setData is called. itemCount is 0 until then, so no row is bound before it, and
     * the !! uses in onBindViewHolder depend on that order.
     */
    private var dataList: List<StockItem>? = null
    private var showRoc = false
    private var highlight = false
    /**
     * Row count reported to the list. It is independent of dataList.size: with itemCount 50,
     * offset 20 and 10 items, positions 20..29 are filled and the other 40 rows show placeholders.
     */
    private var itemCount = 0

    /**
     * Replaces offset, count and list together and then refreshes every row, so no bind sees a new
     * count with an old offset.
     */
    fun setData(offset: Int, itemCount: Int, dataList: List<StockItem>) {
        this.offset = offset
        this.itemCount = itemCount
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * Stores the flag only; it does not refresh any row.
     */
    fun setHighlight(highlight: Boolean) {
        this.highlight = highlight
    }

    /**
     * Converts an adapter position to an index into dataList, e.g. offset 20 and position 23 give
     * index 3. Positions before offset give negative values.
     */
    fun toDataIndex(adapterIndex: Int): Int {
        return adapterIndex - offset
    }

    /**
     * Only ItemHolder instances are filled. Any other holder passed in is left as it was.
     */
    override fun onBindViewHolder(holder: HVSRecyclerViewHolder, position: Int) {
        if (holder is ItemHolder) {
            val binding = holder.binding
            // The row is filled only when position - offset is a valid index. With offset 20 and
            // 10 items, position 29 gives index 9 and is filled; position 30 gives 10 and falls
            // through to the placeholder.
            if (position >= offset && position - offset < dataList!!.size) {
                val stockItem = dataList!![position - offset]
                binding.tvName.setText(stockItem.name)
                // Code and market are joined with a dot and the market is upper-cased in the
                // default locale, so code "ABC" with market "us" shows "ABC.US".
                binding.tvCode.setText(stockItem.code + "." + stockItem.market.uppercase(Locale.getDefault()))
                binding.tvColumn1.setText(stockItem.price)
                binding.tvColumn2.setText(stockItem.change)

                // column(stockItem, 3) reads RankCalcUtil.COLUMNS[2]; each index here is one
                // greater than the array slot it reads.
                binding.tvColumn3.setText(column(stockItem, 3))

                binding.tvColumn4.setText(column(stockItem, 4))
                binding.tvColumn5.setText(column(stockItem, 5))
                binding.tvColumn6.setText(column(stockItem, 6))
                binding.tvColumn7.setText(column(stockItem, 10))

                binding.tvColumn8.setText(column(stockItem, 8))
                binding.tvColumn9.setText(column(stockItem, 9))
                binding.tvColumn10.setText(column(stockItem, 10))
                binding.tvColumn7.setText(column(stockItem, 7))

                binding.tvColumn11.setText(column(stockItem, 11))
                binding.tvColumn12.setText(column(stockItem, 12))
                binding.tvColumn13.setText(column(stockItem, 13))
                binding.tvColumn14.setText(column(stockItem, 14))

                binding.tvColumn15.setText(column(stockItem, 15))

                // Price, change and column 3 take the stock's own color, while column 13 always
                // gets the color QuoteFormatter returns for 0.0.
                binding.tvColumn1.setTextColor(stockItem.color)
                binding.tvColumn2.setTextColor(stockItem.color)
                binding.tvColumn3.setTextColor(stockItem.color)
                binding.tvColumn13.setTextColor(QuoteFormatter.getChangeColor(0.0))

                // showRoc is read only here, so a call to setShowRoc shows on screen only once
                // rows are bound again.
                binding.rocView.visibility = if (showRoc) View.VISIBLE else View.GONE

                // The listener is replaced on every bind and captures this bind's stockItem and
                // position.
                holder.itemView.setOnClickListener {
                    if (LoginChecker.check()) {
                        // The list of market+code keys for all loaded items is passed on, so the
                        // detail screen gets the whole list and opens at this row's data index.
                        val stocks = ArrayList<String>()
                        dataList?.let {
                            stocks.addAll(it.mapNotNull { item -> item.market + item.code })
                        }

                        // When the key list is empty, only this one stock is opened, by market and
                        // code.
                        if (stocks.isEmpty()) {
                            StockDetailActivity.startActivity(context, stockItem.market, stockItem.code)
                        } else {
                            StockDetailActivity.startActivity(
                                context,
                                stocks,
                                toDataIndex(position)
                            )
                        }

                    }
                }
                // Ends the bind here so the placeholder code below runs only for rows that have no
                // data.
                return
            }

            // No data for this position: show a placeholder row
            val defaultColor = QuoteFormatter.getChangeColor(0.0)
            binding.tvName.setText("--")
            binding.tvCode.setText("--")
            binding.tvColumn1.setText("--")
            binding.tvColumn2.setText("--")
            binding.tvColumn3.setText("--")
            binding.tvColumn4.setText("--")
            binding.tvColumn5.setText("--")
            binding.tvColumn6.setText("--")
            binding.tvColumn10.setText("--")
            binding.tvColumn7.setText("--")
            binding.tvColumn8.setText("--")
            binding.tvColumn9.setText("--")
            binding.tvColumn7.setText("--")
            binding.tvColumn11.setText("--")
            binding.tvColumn12.setText("--")
            binding.tvColumn13.setText("--")
            binding.tvColumn14.setText("--")
            binding.tvColumn15.setText("--")
            binding.tvColumn1.setTextColor(defaultColor)
            binding.tvColumn2.setTextColor(defaultColor)
            binding.tvColumn3.setTextColor(defaultColor)
            binding.tvColumn13.setTextColor(defaultColor)
            binding.rocView.visibility = View.GONE
        }
    }

    /**
     * Every created holder is an ItemHolder, which is the type onBindViewHolder checks for before
     * filling a row.
     */
    override fun onCreateItemHolder(itemView: View, viewType: Int): ItemHolder {
        return ItemHolder(itemView)
    }

    /** Column index (from 1) shows the field of the sort type that its title sends. */
    private fun column(item: StockItem, index: Int): String =
        RankCalcUtil.getIndexText(item, RankCalcUtil.COLUMNS[index - 1])

    /**
     * Stores the flag without refreshing any row; see its use in onBindViewHolder.
     */
    fun setShowRoc(showRoc: Boolean) {
        this.showRoc = showRoc
    }
}
