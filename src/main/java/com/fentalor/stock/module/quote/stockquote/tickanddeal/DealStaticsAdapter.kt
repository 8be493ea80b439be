/*
 * Adapts a list of per-price deal statistics to a RecyclerView and always appends one footer row
 * after the data rows. The item count adds one for the footer, and the last position gets its own
 * view type. For that type onCreateViewHolder inflates a separate layout into a plain holder.
 * Other types go through the base adapter, which creates DealVH holders via onCreateItemHolder.
 * Each DealVH is bound with its row, the largest volume in the list and a reference price from an
 * activity-scoped TickDealViewModel.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.fentalor.stock.R
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData

class DealStaticsAdapter(private val context: Context) : HVSRecyclerAdapter<DealStaticsData.PriceData>(context,null, R.layout.item_deal_statics, R.id.scroll_layout) {

    var priceList: List<DealStaticsData.PriceData>? = null
        set(value) {
            field = value
            // For volumes 300, 1200 and 500, maxVolume becomes 1200. A null or empty list falls
            // back to 1.
            maxVolume = priceList?.maxByOrNull { it.volume }?.volume ?: 1
        }

    private var maxVolume = 1L

    /**
     * The cast requires the context to be a FragmentActivity, and it fails at construction
     * otherwise. Scoping to the activity gives this adapter the same TickDealViewModel instance as
     * other users of that activity.
     */
    private val viewModel = ViewModelProvider(context as FragmentActivity).get(TickDealViewModel::class.java)

    override fun onCreateItemHolder(itemView: View, viewType: Int): HVSRecyclerViewHolder {
        return DealVH(itemView)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        YXLog.d("DealStatics","onCreateViewHolder;viewType=$viewType")
        // The footer uses its own layout and a plain holder, skipping the base layout and onCreateItemHolder.
        if (viewType == RECYCLER_VIEW_ITEM_BOTTOM){
            val view = LayoutInflater.from(context).inflate(R.layout.deal_no_more, parent, false)
            return HVSRecyclerViewHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // With three prices, positions 0 to 2 are normal and 3 is the footer. With a null list the
        // count is 1, so position 0 is the footer.
        return if (position == itemCount - 1) RECYCLER_VIEW_ITEM_BOTTOM else RECYCLER_VIEW_ITEM_NORMAL
    }

    override fun getItemCount(): Int {
        return if (priceList != null) priceList?.size!! + 1 else 1
    }

    override fun onBindViewHolder(holder: HVSRecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        YXLog.d("DealStatics","onBindViewHolder;position=$position")
        // Only DealVH holders read priceList, so the footer position, which is one past the list's
        // end, is never used as an index.
        if (holder is DealVH) {
            val priceData = priceList!![position]
            holder.bind(priceData, maxVolume, viewModel.referencePrice())
        }
    }

    companion object {
        private const val RECYCLER_VIEW_ITEM_BOTTOM = 101
        private const val RECYCLER_VIEW_ITEM_NORMAL = 100
    }
}
