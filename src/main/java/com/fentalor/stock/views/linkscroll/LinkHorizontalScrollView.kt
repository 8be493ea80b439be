package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A row's horizontal scroll that tells its list where it scrolled to, so every row follows.
 */
class LinkHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {
    var onScrollXChanged: ((LinkHorizontalScrollView, Int) -> Unit)? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollXChanged?.invoke(this, l)
    }
}
