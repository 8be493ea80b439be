/*
 * Builds the share card of one account as a padded vertical layout. The layout holds the account's
 * display name as an 18sp title and one 14sp row for each holding, showing the holding's name and
 * its holding balance ratio. The account is read only when createCustomView runs, so setAccount
 * must come first; without it the title is empty and no rows appear.
 */
package com.fentalor.stock.module.share.hold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.share.base.ShareCustomViewDialogFragment
import com.yx.basic.utils.UIUtil

/**
 * Shares one account card: its name and each holding with its profit. Amounts are not shared.
 */
class ShareHoldMarketDialog : ShareCustomViewDialogFragment() {
    private var account: AssetAccount? = null

    fun setAccount(account: AssetAccount) {
        this.account = account
    }

    override fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val padding = UIUtil.dip2px(16f)
        layout.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.text = account?.displayName ?: ""
        title.textSize = 18f
        layout.addView(title)
        // When the account, its hold item or its holdings list is null, the loop adds nothing and
        // the card shows just the title.
        account?.holdAssetItem?.holdInfos?.forEach { hold ->
            val row = TextView(context)
            // The label falls back from name to symbol to "--". For example, a holding with no
            // name, symbol 00700 and ratio 12.5 reads "00700  12.5%".
            row.text = "${hold.symbolName ?: hold.symbol ?: "--"}  ${hold.holdingBalanceRatio ?: "--"}%"
            row.textSize = 14f
            layout.addView(row)
        }
        return layout
    }
}
