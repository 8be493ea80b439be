/*
 * Builds the share card of one holding as a single padded 18sp text line with its name, symbol and
 * holding balance ratio. The holding is read only when createCustomView runs, so setHoldInfo must
 * come first.
 */
package com.fentalor.stock.module.share.hold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.module.share.base.ShareCustomViewDialogFragment
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.yx.basic.utils.UIUtil

/**
 * Shares one holding: the stock and its profit ratio. Amounts are not shared.
 */
class ShareHoldStockDialog : ShareCustomViewDialogFragment() {
    private var holdInfo: HoldInfo? = null

    fun setHoldInfo(holdInfo: HoldInfo) {
        this.holdInfo = holdInfo
    }

    override fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View {
        val text = TextView(inflater.context)
        val padding = UIUtil.dip2px(16f)
        text.setPadding(padding, padding, padding, padding)
        text.textSize = 18f
        // With no holding set, the line reads "--", then three spaces, then "--%", because the
        // empty symbol leaves its spaces in place.
        text.text = "${holdInfo?.symbolName ?: "--"} ${holdInfo?.symbol ?: ""}  ${holdInfo?.holdingBalanceRatio ?: "--"}%"
        return text
    }
}
