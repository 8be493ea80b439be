package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yx.basic.common.SingleManager
import event.RefreshAssetsEvent

/**
 * An empty view of the asset tab's layout that asks the asset pages to reload their summary.
 */
class AssetRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Posts a [RefreshAssetsEvent]; without [force] only while this view is on screen. */
    fun refresh(force: Boolean) {
        if (force || isShown) {
            SingleManager.getRxBus().post(RefreshAssetsEvent())
        }
    }
}
