/*
 * A RecyclerView adapter backed by a SortedList whose callback forwards inserts, moves and changes
 * to this adapter, so adding items through getSortedList updates the rows. Rows are keyed by
 * strike: an item with the same strike is the same row, and it redraws only when a quote field
 * compared by isSameContent differs. setCurrentPrice only stores the price used for shading and
 * notifies nothing, so rows reshade when bound again; a change notified with any payload rebinds
 * just the shading. Call and put taps report the row position through the listeners from
 * setOnItemClickListeners.
 */
package com.fentalor.stock.module.option.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.option.OptionFormatter
import com.fentalor.stock.utils.ResUtils
import optionchain.OptionChainItem

/**
 * The strikes of a chain by ascending strike, each with its call and its put; the side in the
 * money at the underlying's price is shaded.
 */
class OptionChainAllListAdapter : RecyclerView.Adapter<OptionChainAllListAdapter.Holder>() {
    /**
     * A value of 0 or less turns all shading off.
     */
    private var currentPrice = 0.0
    private var onCallClick: (Int) -> Unit = {}
    private var onPutClick: (Int) -> Unit = {}

    /**
     * SortedListAdapterCallback(this) passes every list change on as notify calls on this adapter.
     */
    private val sortedList = SortedList(OptionChainItem::class.java, object : SortedListAdapterCallback<OptionChainItem>(this) {
        // Double.compareTo orders the rows by ascending strike.
        override fun compare(o1: OptionChainItem, o2: OptionChainItem) = o1.strikePrice.compareTo(o2.strikePrice)

        override fun areContentsTheSame(oldItem: OptionChainItem, newItem: OptionChainItem) =
            OptionFormatter.isSameContent(oldItem.call, newItem.call) && OptionFormatter.isSameContent(oldItem.put, newItem.put)

        // Rows match by strike alone, so adding an item at a strike already present replaces that
        // row instead of adding a second.
        override fun areItemsTheSame(item1: OptionChainItem, item2: OptionChainItem) = item1.strikePrice == item2.strikePrice
    })

    fun getSortedList() = sortedList

    fun setOnItemClickListeners(callClick: (Int) -> Unit, putClick: (Int) -> Unit) {
        onCallClick = callClick
        onPutClick = putClick
    }

    fun setCurrentPrice(price: Double) {
        currentPrice = price
    }

    /** The row of the highest strike at or below the price (0 below every strike). */
    fun findPricePosition(price: Double): Int {
        // Strikes 10, 12.5, 15: price 13 gives 1, price 20 gives 2, price 5 gives 0, as does an
        // empty list. Every row is scanned and the last match kept, which is the highest because
        // the list is ascending.
        var position = 0
        for (i in 0 until sortedList.size()) {
            if (sortedList[i].strikePrice <= price) {
                position = i
            }
        }
        return position
    }

    override fun getItemCount() = sortedList.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_option_chain_all, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = sortedList[position]
        holder.strike.text = OptionFormatter.formatStrike(item.call)
        holder.callPrice.text = OptionFormatter.formatPrice(item.call)
        holder.callPrice.setTextColor(OptionFormatter.getPriceColor(item.call))
        holder.callRoc.text = OptionFormatter.formatRoc(item.call)
        holder.callRoc.setTextColor(OptionFormatter.getChangeColor(item.call))
        holder.putPrice.text = OptionFormatter.formatPrice(item.put)
        holder.putPrice.setTextColor(OptionFormatter.getPriceColor(item.put))
        holder.putRoc.text = OptionFormatter.formatRoc(item.put)
        holder.putRoc.setTextColor(OptionFormatter.getChangeColor(item.put))
        // bindingAdapterPosition is read at tap time so it stays right after rows move; it is
        // NO_POSITION (-1) while the row is being removed.
        holder.callLayout.setOnClickListener { onCallClick(holder.bindingAdapterPosition) }
        holder.putLayout.setOnClickListener { onPutClick(holder.bindingAdapterPosition) }
        bindMoney(holder, item)
    }

    /** A payload (the underlying's new price) shades the rows again. */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind; any payload, whatever it holds, only reshades.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            bindMoney(holder, sortedList[position])
        }
    }

    private fun bindMoney(holder: Holder, item: OptionChainItem) {
        // With price 13, the 12.5 row shades its call side, the 15 row its put side, and a strike
        // of exactly 13 shades neither; 0 clears the background.
        val shade = ResUtils.getTopColor(R.color.option_in_the_money)
        val inMoney = currentPrice > 0
        holder.callLayout.setBackgroundColor(if (inMoney && item.strikePrice < currentPrice) shade else 0)
        holder.putLayout.setBackgroundColor(if (inMoney && item.strikePrice > currentPrice) shade else 0)
    }

    /**
     * Looks each view up once when the holder is created, so binding does no findViewById.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val callLayout: View = itemView.findViewById(R.id.layout_call)
        val putLayout: View = itemView.findViewById(R.id.layout_put)
        val strike: TextView = itemView.findViewById(R.id.tv_strike_price)
        val callPrice: TextView = itemView.findViewById(R.id.tv_call_price)
        val callRoc: TextView = itemView.findViewById(R.id.tv_call_roc)
        val putPrice: TextView = itemView.findViewById(R.id.tv_put_price)
        val putRoc: TextView = itemView.findViewById(R.id.tv_put_roc)
    }
}
