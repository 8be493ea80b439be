/*
 * Shows each KStock as a row with its name, its code joined to the upper-cased market, and a mark
 * of whether it is picked. setDataList replaces all rows, and a tap reports the row's current
 * position and stock to the listener.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import compare.KStock

/** The rows of the K-line compare's search results and picked stocks; a picked row is marked. */
class KSearchAdapter(private val context: Context) : RecyclerView.Adapter<KSearchAdapter.Holder>() {
    private var dataList: List<KStock> = emptyList()
    private var keyword: String? = null
    private var onItemClick: ((Int, KStock) -> Unit)? = null

    fun setDataList(list: List<KStock>) {
        // Copies the list, so later changes to the caller's list leave the rows alone until the
        // next call; notifyDataSetChanged then rebinds every row.
        dataList = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, KStock) -> Unit) {
        onItemClick = listener
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun getKeyword(): String? = keyword

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_k_stock, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataList[position]
        holder.name.text = item.stock.name
        // Market "hk" with code "00700" shows as "00700.HK".
        holder.code.text = "${item.stock.code}.${item.stock.market.uppercase()}"
        holder.state.text = if (item.isSelected) "\u2713" else "+"
        // bindingAdapterPosition is read at tap time, so a row that has moved reports its new
        // index, and a row already removed reports -1 (NO_POSITION).
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition, item) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val code: TextView = itemView.findViewById(R.id.tv_code)
        val state: TextView = itemView.findViewById(R.id.tv_state)
    }
}
