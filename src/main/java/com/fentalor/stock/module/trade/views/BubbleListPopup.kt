/*
 * Turns BaseBubblePopup into a full-width bubble list with fixed item sizes of 40dp by 56dp, and
 * dims the host Activity while it is shown. setData replaces the items and recomputes the window
 * height from them. showAsDropDown uses that height to choose between a bubble below the anchor
 * with its arrow up and one above the anchor with its arrow down.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.fentalor.stock.module.quote.stockquote.views.BaseBubblePopup
import com.fentalor.stock.views.bubble.BubbleArrow
import com.yx.basic.utils.UIUtil

abstract class BubbleListPopup constructor(context: Context) : BaseBubblePopup(context) {

    /**
     * Always restores full alpha, undoing the 0.6 dim that showAsDropDown applies.
     */
    override fun dismiss() {
        UIUtil.setBackgroundAlpha(contentView.context as Activity, 1.0f)
        super.dismiss()
    }


    override fun getItemHeight(context: Context): Int {
        return UIUtil.dip2px(40.0f)
    }

    override fun getItemWidth(context: Context): Int {
        return UIUtil.dip2px(56.0f)
    }

    override fun initItemData(context: Context?) {
        super.initItemData(context)
        this.mData = ArrayList<Any?>()
    }

    /**
     * The items are copied into mData, so later edits to the caller's list do not show. The height
     * is recomputed before the adapter refreshes.
     */
    override fun setData(data: List<*>) {
        this.mData.clear()
        this.mData.addAll(data)
        this.height = this.getRealHeight(this.contentView.context)
        this.mRecyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun showAsDropDown(anchor: View) {
        // A detached anchor shows nothing and leaves the background undimmed.
        if (anchor.isAttachedToWindow) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 0.6f)
            val location = IntArray(2)
            anchor.getLocationOnScreen(location)
            // Show below the anchor when there is room, otherwise above it
            if (UIUtil.getWindowScreenHeight(anchor.context) - UIUtil.getNavigationBarHeight(anchor.context as Activity) - anchor.height - location[1] > this.getRealHeight(anchor.context)) {
                super.mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER)
                // The x offset centres a box as wide as an item plus two shadows under the anchor.
                // Example: a 200px anchor, a 168px item and a 10px shadow give (200 - 188) / 2 =
                // 6.
                super.showAsDropDown(anchor, (anchor.width - (this.getItemWidth(anchor.context) + super.mBubbleLayout.shadowSize * 2)) / 2, -UIUtil.dip2px(5.0f))
            } else {
                super.mBubbleLayout.setArrowDirection(BubbleArrow.BOTTOM_CENTER)
                // Gravity 0 takes screen coordinates, so the bubble's bottom sits 5dp below the
                // anchor's top edge.
                super.showAtLocation(anchor, 0, location[0] + (anchor.width - (this.getItemWidth(anchor.context) + super.mBubbleLayout.shadowSize * 2)) / 2, location[1] + UIUtil.dip2px(5.0f) - this.getRealHeight(anchor.context))
            }
        }
    }

    init {
        this.width = -1
        val params = FrameLayout.LayoutParams(-1, -2)
        params.leftMargin = UIUtil.dip2px(18.0f)
        params.rightMargin = UIUtil.dip2px(18.0f)
        super.mBubbleLayout.layoutParams = params
        super.mBubbleLayout.setArrowDirection(BubbleArrow.TOP_CENTER)
    }
}
