package com.fentalor.stock.module.quote.market.adapter

import android.view.View
import com.fentalor.stock.databinding.ItemRankByRocBinding
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter

/** A row of RankByRocAdapter. */
class ItemHolder(itemView: View) : HVSRecyclerAdapter.RowHolder(itemView) {
    val binding: ItemRankByRocBinding = ItemRankByRocBinding.bind(itemView)
}
