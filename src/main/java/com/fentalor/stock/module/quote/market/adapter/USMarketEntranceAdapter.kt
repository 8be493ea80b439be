/*
 * Pages through a fixed list of ModuleEntrancePage, one USEntranceHolder per page. Click listeners
 * are attached once, when each holder is created. Each listener reads the holder's current
 * adapterPosition at click time, so a recycled holder sends clicks to the page it now shows.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage

class USMarketEntranceAdapter(
    private val context: Context,
    private val pages: List<ModuleEntrancePage>
) : RecyclerView.Adapter<USEntranceHolder>() {



    override fun onBindViewHolder(holder: USEntranceHolder, i: Int) {
        holder.bind(pages[i])
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): USEntranceHolder {

        // Inflating with viewGroup as root and attachToRoot false gives itemView layout params,
        // which USEntranceHolder.bind reads and changes.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_market_entrance_new, viewGroup, false)
        val holder = USEntranceHolder(itemView)

        // Each of the five layouts is bound to the entry at the same index. A missing page or
        // entry does nothing, for example position -1 while unbound, or the fifth layout on a page
        // with four entries.
        holder.getEntranceLayouts().forEachIndexed { index, textView ->
            textView.setOnClickListener { v ->
                val position = holder.adapterPosition
                pages.getOrNull(position)?.entranceItemList?.getOrNull(index)?.let { it.clickListener.onClick(v) }
            }
        }

        return holder
    }


}
