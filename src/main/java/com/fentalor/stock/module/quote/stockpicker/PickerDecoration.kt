package com.fentalor.stock.module.quote.stockpicker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.module.quote.stockpicker.bean.PickerItemBean

/** Spaces the parameter cells of the screener's grid; group titles span the row without a gap. */
class PickerDecoration(private val items: List<Any>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (items.getOrNull(position) is PickerItemBean) {
            val gap = (4 * view.resources.displayMetrics.density).toInt()
            outRect.set(gap, gap, gap, gap)
        }
    }
}
