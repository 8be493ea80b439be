/*
 * Adapts per-exchange deal statistics to a RecyclerView with one row per exchange and no footer.
 * Setting exchangeList recomputes the largest volume. Each row is bound through a view binding:
 * the formatter extensions supply its texts, and a volume bar is sized by the row's volume
 * relative to that maximum.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemDealStaticsExchangeBinding
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData

import formatter.amountText
import formatter.buyVolumeText
import formatter.nameText
import formatter.neutralVolumeText
import formatter.sellVolumeText
import formatter.tradeCountText
import formatter.volumeRatioText
import formatter.volumeText

class DealStaticsExchangeAdapter(private val context: Context) :
    HVSRecyclerAdapter<DealStaticsExchangeData.ExchangeData>(context, null, R.layout.item_deal_statics_exchange, R.id.scroll_layout) {

    var exchangeList: List<DealStaticsExchangeData.ExchangeData>? = null
        set(value) {
            field = value
            // For volumes 200, 1000 and 400, maxVolume becomes 1000. A null or empty list falls
            // back to 1.
            maxVolume = exchangeList?.maxByOrNull { it.volume }?.volume ?: 1
        }

    private var maxVolume = 1L

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return exchangeList?.size ?: 0
    }

    override fun onCreateItemHolder(itemView: View, viewType: Int): HVSRecyclerViewHolder {
        return DealVH(ItemDealStaticsExchangeBinding.bind(itemView))
    }

    override fun onBindViewHolder(holder: HVSRecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (holder is DealVH) {
            // getOrNull yields null instead of throwing when the position is past the current
            // list's end.
            holder.bind2(exchangeList?.getOrNull(position), maxVolume)
        }
    }

    class DealVH(private val binding: ItemDealStaticsExchangeBinding) : HVSRecyclerViewHolder(binding.root) {


        /**
         * totalVolume receives the adapter's maxVolume, not a sum. A null row leaves the recycled
         * views showing whatever they were last bound with.
         */
        fun bind2(exchangeData: DealStaticsExchangeData.ExchangeData?, totalVolume: Long) {
            exchangeData?.let { exchange ->
                binding.tvName.text = exchange.nameText
                binding.tvVolume.text = exchange.volumeText
                binding.tvVolumeRatio.text = exchange.volumeRatioText
                binding.tvAmount.text = exchange.amountText
                binding.tvBuyVolume.text = exchange.buyVolumeText
                binding.tvSellVolume.text = exchange.sellVolumeText
                binding.tvNeutralVolume.text = exchange.neutralVolumeText
                binding.tvTradeCount.text = exchange.tradeCountText()
                // For a volume of 250 and a max of 1000, the weight is 0.25. The bar is then a
                // quarter of 100dp, converted to pixels.
                val volumeWeight = exchange.volume * 1.0 / totalVolume
                //设置view的width:大概最大100dp
                val lp = binding.volumeBar.layoutParams
                // toInt truncates the fractional pixel.
                lp.width = (volumeWeight * UIUtil.dip2px(100f)).toInt()
                binding.volumeBar.layoutParams = lp
            }
        }
    }
}
