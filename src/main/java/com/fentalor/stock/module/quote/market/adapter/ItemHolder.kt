/*
 * Finds the row's views once, when the holder is created, through ItemRankByRocBinding, so each
 * bind reuses them.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.view.View
import com.fentalor.stock.databinding.ItemRankByRocBinding
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder

/** A row of RankByRocAdapter. */
class ItemHolder(itemView: View) : HVSRecyclerViewHolder(itemView) {
    val binding: ItemRankByRocBinding = ItemRankByRocBinding.bind(itemView)
}
