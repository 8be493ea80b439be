package com.fentalor.stock.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Runs [action] on each click of the view. */
fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** VISIBLE when [visible], otherwise GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** GONE when [gone], otherwise VISIBLE. */
fun View.setGone(gone: Boolean = true) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/** Sets the left margin in pixels, where the view's layout params have margins. */
fun View.setLeftMarginPx(px: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.leftMargin = px
    layoutParams = params
}

/** Sets the compound drawables at their intrinsic bounds; sides not named are cleared. */
fun TextView.setDrawables(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}
