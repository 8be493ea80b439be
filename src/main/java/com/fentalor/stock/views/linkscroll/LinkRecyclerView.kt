package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R

/**
 * A list whose rows scroll sideways together: the offset of the last scrolled row is kept and
 * given to every other row. A title row above the list (the layout's linkHeader, the nearest view
 * of that id) scrolls with the rows and moves them too.
 */
open class LinkRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    var linkScrollX = 0
        private set
    private val headerId: Int
    private var header: LinkHorizontalScrollView? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LinkRecyclerView)
        headerId = array.getResourceId(R.styleable.LinkRecyclerView_linkHeader, View.NO_ID)
        array.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        var parent = parent
        while (header == null && headerId != View.NO_ID && parent is View) {
            header = parent.findViewById(headerId)
            parent = parent.parent
        }
        header?.let { link(it) }
    }

    /** A row that comes on screen takes the list's offset. */
    override fun onChildAttachedToWindow(child: View) {
        super.onChildAttachedToWindow(child)
        (getChildViewHolder(child) as? LinkRecyclerAdapter.LinkViewHolder)?.getLinkScrollView()?.let { link(it) }
    }

    /** Puts the view at the list's offset once laid out, and passes its own scrolling on to the list. */
    fun link(scrollView: LinkHorizontalScrollView) {
        scrollView.onScrollXChanged = null
        scrollView.post { scrollView.scrollTo(linkScrollX, 0) }
        scrollView.onScrollXChanged = { view, x -> linkScrollTo(view, x) }
    }

    fun linkScrollTo(source: LinkHorizontalScrollView, x: Int) {
        linkScrollX = x
        header?.let { if (it !== source && it.scrollX != x) it.scrollTo(x, 0) }
        for (i in 0 until childCount) {
            val holder = getChildViewHolder(getChildAt(i)) as? LinkRecyclerAdapter.LinkViewHolder ?: continue
            val view = holder.getLinkScrollView() ?: continue
            if (view !== source && view.scrollX != x) {
                view.scrollTo(x, 0)
            }
        }
    }
}
