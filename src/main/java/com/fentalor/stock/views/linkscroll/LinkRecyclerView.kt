package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows scroll sideways together: the offset of the last scrolled row is kept and
 * given to every other row.
 */
class LinkRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    var linkScrollX = 0
        private set

    fun linkScrollTo(source: LinkHorizontalScrollView, x: Int) {
        linkScrollX = x
        for (i in 0 until childCount) {
            val holder = getChildViewHolder(getChildAt(i)) as? LinkRecyclerAdapter.LinkViewHolder ?: continue
            val view = holder.getLinkScrollView()
            if (view !== source && view.scrollX != x) {
                view.scrollTo(x, 0)
            }
        }
    }
}
