package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentalor.stock.R
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData
import java.util.Locale

/**
 * A row of the deals by price: the price coloured against the reference price, its volume and a
 * bar as long as the volume against the largest one (100dp at most).
 */
class DealVH(itemView: View) : HVSRecyclerViewHolder(itemView) {
    private val price: TextView = itemView.findViewById(R.id.tv_deal_price)
    private val volume: TextView = itemView.findViewById(R.id.tv_deal_volume)
    private val bar: View = itemView.findViewById(R.id.deal_volume_bar)

    fun bind(data: DealStaticsData.PriceData, maxVolume: Long, referencePrice: Double) {
        price.text = String.format(Locale.US, "%.3f", data.price)
        val color = when {
            data.price > referencePrice -> R.color.rise
            data.price < referencePrice -> R.color.fall
            else -> R.color.flat
        }
        price.setTextColor(ContextCompat.getColor(itemView.context, color))
        volume.text = data.volume.toString()
        val lp = bar.layoutParams
        lp.width = (data.volume * 1.0 / maxVolume * UIUtil.dip2px(100f)).toInt()
        bar.layoutParams = lp
    }
}
