/*
 * Shows an option chain inside a LinkRecyclerView: one row per contract, ordered by ascending
 * strike, each with a horizontally scrolling block of quote fields. Rows live in a SortedList
 * whose callback notifies this adapter, so callers change data through getItems. A full bind fills
 * every field through OptionFormatter, or shows "--" when the position has no item.
 * setUnderlyingPrice stores a new price and sends it as a payload to the visible rows only. The
 * payload path in onBindViewHolder then resets just the scroll area's background instead of
 * rebinding all the text.
 */
package com.fentalor.stock.module.option.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.option.OptionFormatter
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView
import com.fentalor.stock.views.linkscroll.LinkRecyclerAdapter
import com.fentalor.stock.views.linkscroll.LinkRecyclerView
import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/**
 * The LinkRecyclerView is passed to the base class, and setUnderlyingPrice later reaches it again
 * through getRecyclerViewRef.
 */
class OptionChainAdapter(linkRecyclerView: LinkRecyclerView) :
    LinkRecyclerAdapter<OptionChainAdapter.OptionChainViewHolder>(
        linkRecyclerView
    ) {
    /**
     * Ordering uses the strike alone, while identity uses the strike plus isCaFlag. Two entries
     * with the same strike therefore sort together but stay separate rows when their flags differ.
     */
    private val items: SortedList<OptionChainData> =
        SortedList(
            OptionChainData::class.java,
            object : SortedListAdapterCallback<OptionChainData>(this) {
                override fun areItemsTheSame(
                    item1: OptionChainData,
                    item2: OptionChainData
                ): Boolean {
                    return item1.strikePrice == item2.strikePrice && item1.isCaFlag == item2.isCaFlag
                }

                override fun compare(
                    o1: OptionChainData,
                    o2: OptionChainData
                ): Int {
                    // Equal strikes compare as 0, leaving areItemsTheSame to decide whether an
                    // incoming entry replaces an existing one.
                    return if (o1.strikePrice > o2.strikePrice) {
                        1
                    } else if (o1.strikePrice < o2.strikePrice) {
                        -1
                    } else {
                        0
                    }
                }

                override fun areContentsTheSame(
                    oldItem: OptionChainData,
                    newItem: OptionChainData
                ): Boolean {
                    // Decides whether a matched item gets a change notification and is rebound.
                    return OptionFormatter.isSameContent(oldItem, newItem)
                }
            })
    private var mode = 1
    /**
     * Starts at 0.0, so the first setUnderlyingPrice call with any other value triggers a refresh,
     * while a call with 0.0 does nothing.
     */
    private var underlyingPrice = 0.0

    /**
     * Looks up all its views once when created, so bind only sets texts, colors and visibility.
     */
    inner class OptionChainViewHolder(itemView: View) : LinkRecyclerAdapter.LinkViewHolder(itemView) {
        private val strikePriceView =
            itemView.findViewById<TextView>(R.id.tv_strike_price)
        private val caIcon =
            itemView.findViewById<ImageView>(R.id.iv_ca)
        private val latestPriceView =
            itemView.findViewById<TextView>(R.id.tv_latest_price)
        private val rocView =
            itemView.findViewById<TextView>(R.id.tv_roc)
        private val askPriceView =
            itemView.findViewById<TextView>(R.id.tv_chain_ask_price)
        private val askSizeView =
            itemView.findViewById<TextView>(R.id.tv_chain_ask_size)
        private val bidPriceView =
            itemView.findViewById<TextView>(R.id.tv_chain_bid_price)
        private val bidSizeView =
            itemView.findViewById<TextView>(R.id.tv_chain_bid_size)
        private val changeView =
            itemView.findViewById<TextView>(R.id.tv_change)
        private val volumeView =
            itemView.findViewById<TextView>(R.id.tv_volume)
        private val amountView =
            itemView.findViewById<TextView>(R.id.tv_amount)
        private val openView =
            itemView.findViewById<TextView>(R.id.tv_chain_open)
        private val volatilityView =
            itemView.findViewById<TextView>(R.id.tv_implied_volatility)
        private val scrollLayout: LinkHorizontalScrollView =
            itemView.findViewById(R.id.scroll_layout)

        /**
         * Hands the row's horizontal scroller to the base LinkViewHolder; getScrollLayout returns
         * the same view for the adapter's payload path.
         */
        override fun getLinkScrollView(): LinkHorizontalScrollView {
            return scrollLayout
        }

        fun getScrollLayout(): LinkHorizontalScrollView {
            return scrollLayout
        }

        fun bind(
            i: Int,
            item: OptionChainData?
        ) {
            // A missing item blanks every field and hides the CA icon. This keeps a recycled view
            // from showing values left over from its previous row.
            if (item == null) {
                caIcon.visibility = View.GONE
                strikePriceView.text = "--"
                latestPriceView.text = "--"
                rocView.text = "--"
                askPriceView.text = "--"
                askSizeView.text = "--"
                bidPriceView.text = "--"
                bidSizeView.text = "--"
                changeView.text = "--"
                volumeView.text = "--"
                amountView.text = "--"
                openView.text = "--"
                volatilityView.text = "--"
                scrollLayout.setBackgroundColor(
                    ResUtils.getTopColor(
                        R.color.colorForeground
                    )
                )
                return
            }
            caIcon.visibility =
                if (item.isCaFlag) View.VISIBLE else View.GONE
            strikePriceView.text = OptionFormatter.formatStrike(item)
            latestPriceView.text = OptionFormatter.formatPrice(item)
            latestPriceView.setTextColor(OptionFormatter.getPriceColor(item))
            rocView.text = OptionFormatter.formatRoc(item)
            // The roc text takes the price color, so both cells follow the same color rule.
            rocView.setTextColor(OptionFormatter.getPriceColor(item))
            askPriceView.text = OptionFormatter.formatAskPrice(item)
            askSizeView.text = OptionFormatter.formatAskSize(item)
            bidPriceView.text = OptionFormatter.formatBidPrice(item)
            bidSizeView.text = OptionFormatter.formatBidSize(item)
            changeView.text = OptionFormatter.formatChange(item)
            changeView.setTextColor(OptionFormatter.getChangeColor(item))
            volumeView.text = OptionFormatter.formatVolume(item)
            amountView.text = OptionFormatter.formatAmount(item)
            openView.text = OptionFormatter.formatOpen(item)
            volatilityView.text = OptionFormatter.formatVolatility(item)
            // The background is reset on both branches here and again in the payload path, so a
            // row looks the same whichever way it was bound.
            scrollLayout.setBackgroundColor(
                ResUtils.getTopColor(
                    R.color.colorForeground
                )
            )
        }
    }

    override fun bindItem(
        holder: OptionChainViewHolder,
        i: Int
    ) {
        // getItem returns null for out-of-range positions, and bind then shows the "--"
        // placeholders.
        holder.bind(i, getItem(i))
    }

    // Index of the item whose strike range contains the given price, clamped to the list bounds
    fun findPositionByPrice(strikePrice: Double): Int {
        // An empty list gives 0, and prices outside the first or last strike are clamped to the
        // first or last index.
        if (items.size() == 0) {
            return 0
        }
        val min = items[0]
        if ((if (min == null) 0.0 else min.strikePrice) > strikePrice) {
            return 0
        }
        val max = items[items.size() - 1]
        if ((if (max == null) 0.0 else max.strikePrice) < strikePrice) {
            return items.size() - 1
        }
        // Each row covers the range from its own strike up to the next strike. With strikes 100,
        // 105, 110, a price of 107 returns 1, and 110 returns 2 because the last high becomes 111.
        for (i in 0 until items.size()) {
            val low = items[i].strikePrice
            val high: Double = if (i == items.size() - 1) {
                strikePrice + 1
            } else {
                items[i + 1].strikePrice
            }
            if (low <= strikePrice && high > strikePrice) {
                return i
            }
        }
        // Reached when no comparison holds, such as with a NaN price.
        return 0
    }

    override fun onBindViewHolder(
        holder: OptionChainViewHolder,
        i: Int,
        payloads: MutableList<Any>
    ) {
        // The base class gets the call first. An empty payload list means a full bind. A payload
        // with no item at that position changes nothing. Any other payload only resets the scroll
        // layout background, and the payload value itself is not read here.
        super.onBindViewHolder(holder, i, payloads)
        if (payloads.isEmpty()) {
            holder.bind(i, getItem(i))
        } else if (getItem(i) == null) {
        } else {
            holder.getScrollLayout()
                .setBackgroundColor(ResUtils.getTopColor(R.color.colorForeground))
        }
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ): OptionChainViewHolder {
        // Uses the base class's inflater, with attachToRoot false because the RecyclerView
        // attaches the row.
        return OptionChainViewHolder(
            getLayoutInflater().inflate(
                R.layout.item_option_chain,
                parent,
                false
            )
        )
    }

    fun getUnderlyingPrice(): Double {
        return underlyingPrice
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun getItem(i: Int): OptionChainData? {
        // The range is 0..size-1, so for three items positions 0 to 2 are valid, and for an empty
        // list the range 0..-1 is empty and null is returned.
        if (i in 0..(items.size() - 1)) {
            return items[i]
        }
        return null
    }

    fun getItems(): SortedList<OptionChainData> {
        return items
    }

    // Refreshes only the visible rows, passing the new price as payload
    fun setUnderlyingPrice(underlyingPrice: Double) {
        // The same price is ignored, so repeated updates with an unchanged value cause no redraw.
        if (underlyingPrice != this.underlyingPrice) {
            this.underlyingPrice = underlyingPrice
            // The reference can yield null, and the safe call then leaves layoutManager null.
            var layoutManager =
                getRecyclerViewRef().get()?.layoutManager
            // A missing or non-linear layout manager becomes null, and the next line returns
            // early. The new price is already stored by then, but no row is notified.
            if (layoutManager !is LinearLayoutManager) {
                layoutManager = null
            }
            val linearLayoutManager = (layoutManager ?: return) as LinearLayoutManager
            val findFirstVisibleItemPosition: Int =
                linearLayoutManager.findFirstVisibleItemPosition()
            val findLastVisibleItemPosition: Int =
                linearLayoutManager.findLastVisibleItemPosition()
            // -1 means no row is visible. Otherwise, with first 3 and last 7, rows 3 to 7 (count
            // 5) are notified with the price as payload, which leads to the payload branch of
            // onBindViewHolder.
            if (findFirstVisibleItemPosition != -1) {
                notifyItemRangeChanged(
                    findFirstVisibleItemPosition,
                    findLastVisibleItemPosition - findFirstVisibleItemPosition + 1,
                    this.underlyingPrice
                )
            }
        }
    }
}
