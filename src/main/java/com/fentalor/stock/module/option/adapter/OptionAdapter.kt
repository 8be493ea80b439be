/*
 * Shows a list of option contracts in a RecyclerView. The contracts are held in a SortedList
 * ordered by ascending strike price, and the list's callback sends the matching change
 * notifications to this adapter. Each row has three value cells: price, roc and change. The cell
 * each value lands in comes from column indices derived from the shared sort mode. Tapping a row's
 * quote area moves every row to the next column order, and tapping its content opens the stock
 * detail screen.
 */
package com.fentalor.stock.module.option.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.option.OptionFormatter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/**
 * mType is stored at construction; rows always inflate the same call layout.
 */
class OptionAdapter(
    private val mContext: Context, private val mType: Int
) : RecyclerView.Adapter<OptionHolder>() {
    private val TAG = "OptionAdapter"

    private val PRICE_KEY = "priceKey"
    private val ROC_KEY = "rocKey"
    private val CHANGE_KEY = "changeKey"

    /**
     * Each array lists the value keys by column position, so the index of a key in the array is
     * the cell it is shown in.
     */
    private val PRICE_FIRST_ORDER =
        arrayOf(PRICE_KEY, ROC_KEY, CHANGE_KEY)
    private val ROC_FIRST_ORDER =
        arrayOf(ROC_KEY, PRICE_KEY, CHANGE_KEY)
    private val CHANGE_FIRST_ORDER =
        arrayOf(CHANGE_KEY, ROC_KEY, PRICE_KEY)
    /**
     * The position in ORDERS is the sort mode, so this array's three orders set the modulus used
     * when cycling.
     */
    private val ORDERS = arrayOf(
        PRICE_FIRST_ORDER,
        ROC_FIRST_ORDER,
        CHANGE_FIRST_ORDER
    )

    /**
     * Ranges over 0..2 and starts at 0, the price-first order: price in cell 0, roc in cell 1,
     * change in cell 2.
     */
    private var sortMode = 0

    // Column index in which each value is shown for the current order
    private var priceColumn = ORDERS[sortMode].indexOf(PRICE_KEY)
    private var rocColumn = ORDERS[sortMode].indexOf(ROC_KEY)
    private var changeColumn = ORDERS[sortMode].indexOf(CHANGE_KEY)

    /**
     * The callback is built with this adapter, so callers only change rows through getItems and
     * the SortedList issues the notifyItem calls itself.
     */
    private val items: SortedList<OptionChainData> =
        SortedList( OptionChainData::class.java, object : SortedListAdapterCallback<OptionChainData>(
            this
        ) {
            override fun compare(
                o1: OptionChainData,
                o2: OptionChainData
            ): Int {
                // Strict comparisons return 0 for equal strikes, so entries with the same strike
                // tie in ordering and are told apart only by areItemsTheSame.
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
                return OptionFormatter.isSameContent(
                    oldItem,
                    newItem
                )
            }

            override fun areItemsTheSame(
                item1: OptionChainData,
                item2: OptionChainData
            ): Boolean {
                // Identity is the strike together with isCaFlag, so the same strike with a
                // different flag counts as a separate item, not an update.
                return item1.strikePrice == item2.strikePrice && item1.isCaFlag == item2.isCaFlag
            }
        })

    override fun getItemCount(): Int {
        return items.size()
    }

    fun getItems(): SortedList<OptionChainData> {
        return items
    }

    // Index of the item whose strike range contains the given price, clamped to the list bounds
    fun findIndexByStrike(strikePrice: Double): Int {
        // On an empty list the result is 0 even though no row exists at that index.
        if (items.size() == 0) {
            return 0
        }
        val min =
            items[0]
        if ((if (min == null) 0.0 else min.strikePrice) > strikePrice) {
            return 0
        }
        val max =
            items[items.size() - 1]
        if ((if (max == null) 0.0 else max.strikePrice) < strikePrice) {
            return items.size() - 1
        }
        // With strikes 10, 20, 30: price 25 returns 1 because 20 <= 25 < 30; price 30 returns 2
        // because the last high is 31; prices 5 and 35 are handled by the bound checks above.
        for (i in 0 until items.size()) {
            val low =
                items[i].strikePrice
            val high: Double = if (i == items.size() - 1) {
                strikePrice + 1
            } else {
                items[i + 1].strikePrice
            }
            if (low <= strikePrice && high > strikePrice) {
                return i
            }
        }
        // Reached only when no interval matches, for example a NaN price, since every comparison
        // with NaN is false.
        return 0
    }

    override fun onBindViewHolder(
        holder: OptionHolder,
        i: Int
    ) {
        YXLog.d(TAG, "onBindViewHolder,position=$i")
        val item =
            items[i]
        holder.titleView().text = OptionFormatter.formatTitle(item)
        holder.caTagView()
            .setVisibility(if (OptionFormatter.isCaTagVisible(item)) View.VISIBLE else View.GONE)
        holder.openView().setText(
            ResUtils.getTopString(
                R.string.option_chain_open
            ) + ":" + OptionFormatter.formatOpen(item) + ResUtils.getTopString(
                R.string.option_unit
            )
        )
        holder.subtitleView().text =
            OptionFormatter.formatSubtitle(item)
        holder.iconView()
            .setImageDrawable(OptionFormatter.getIconDrawable(item))
        holder.quoteLayout().background = MarketUiUtils.getPriceBackground(
            item?.change ?: 0.0
        )
        holder.changeTextView().setTextColor(OptionFormatter.getChangeColor(item))
        holder.priceTextView().setTextColor(OptionFormatter.getPriceColor(item))
        // In mode 1 (roc first) the roc text goes to cell 0 and the price text to cell 1; in mode
        // 2 change goes to cell 0 and price to cell 2.
        holder.valueViews()[priceColumn].text =
            OptionFormatter.formatPrice(item)
        holder.valueViews()[rocColumn].text =
            OptionFormatter.formatRoc(item)
        holder.valueViews()[changeColumn].text =
            OptionFormatter.formatChange(item)
        holder.contentView().setOnClickListener { view ->
            val stock = Stock.newStock(
                item.market, item.code
            )
            // Stock.newStock may return null, and in that case the tap does nothing.
            if (stock != null) {
                StockDetailActivity.startActivity(mContext, stock)
            }
        }
        // Cycles through the column orders and redraws all rows
        holder.quoteLayout().setOnClickListener { view ->
            sortMode = (sortMode + 1) % 3
            priceColumn = ORDERS[sortMode].indexOf(PRICE_KEY)
            rocColumn = ORDERS[sortMode].indexOf(ROC_KEY)
            changeColumn = ORDERS[sortMode].indexOf(CHANGE_KEY)
            // The column fields are shared by all rows, so every bound row has to be redrawn to
            // follow the new order.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ): OptionHolder {
        YXLog.d(TAG, "onCreateViewHolder")
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_option_call, parent, false)
        return OptionHolder(view)
    }
}
