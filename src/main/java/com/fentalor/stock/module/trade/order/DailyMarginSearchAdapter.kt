/*
 * Holds a copy of the search results and binds each stock into a two-line platform row, with the
 * name above the code; the keyword is only stored and handed back to the caller.
 */
package com.fentalor.stock.module.trade.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yx.quote.domainmodel.model.Stock
import java.util.Locale

/**
 * The stocks found for the keyword; a tap hands the row's position and stock to the listener.
 */
class DailyMarginSearchAdapter(private val context: Context) : RecyclerView.Adapter<DailyMarginSearchAdapter.Holder>() {
    private var stocks: List<Stock> = emptyList()
    private var currentKeyword: String? = null
    private var listener: ((Int, Stock) -> Unit)? = null

    fun setDataList(list: List<Stock>) {
        // Copied, so later changes to the caller's list show only after the next call.
        stocks = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setKeyword(keyword: String?) {
        currentKeyword = keyword
    }

    fun getKeyword(): String? = currentKeyword

    fun setOnItemClickListener(listener: (Int, Stock) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = stocks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val stock = stocks[position]
        holder.name.text = stock.name
        // For example, code 700 in market hk shows as 700.HK.
        holder.code.text = "${stock.code}.${stock.market.uppercase(Locale.getDefault())}"
        // The position is read at tap time and may be -1 (RecyclerView.NO_POSITION) if the row is
        // gone, while the stock is the one that was bound.
        holder.itemView.setOnClickListener { listener?.invoke(holder.adapterPosition, stock) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(android.R.id.text1)
        val code: TextView = itemView.findViewById(android.R.id.text2)
    }
}
