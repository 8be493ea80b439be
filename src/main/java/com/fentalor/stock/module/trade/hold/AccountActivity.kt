/*
 * Shows one account card's asset total, currency and holdings, read from the latest summary that
 * AssetAccounts keeps. The account type from the intent picks the first matching card. Tapping the
 * title lists the available accounts in AssetAccountPopup, and a pick calls showAccount again,
 * which rewrites the title, asset, currency and holdings for that account.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.AssetAccounts
import com.fentalor.stock.module.trade.hold.view.StockHoldRecordLayout
import com.fentalor.stock.module.trade.views.AssetAccountPopup
import com.yx.basic.base.BaseActivity

/**
 * One account of the asset page: its assets and holdings from the latest summary. Opened from an
 * account card ("key_tab" 0 is the holdings page, the only one) or from one of its holdings.
 */
class AccountActivity : BaseActivity() {

    companion object {
        private const val KEY_ACCOUNT_TYPE = "key_account_type"
        private const val KEY_TAB = "key_tab"
        private const val KEY_FROM_HOLD = "key_from_hold"

        /**
         * JvmOverloads gives Java callers start(context, type), start(context, type, tab) and the
         * full form.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, accountType: Int, tab: Int = 0, fromHold: Boolean = false) {
            val intent = Intent(context, AccountActivity::class.java)
                .putExtra(KEY_ACCOUNT_TYPE, accountType)
                .putExtra(KEY_TAB, tab)
                .putExtra(KEY_FROM_HOLD, fromHold)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_account

    /**
     * The account on screen. It is null when no card matches the requested type, and it is passed
     * to the popup as the current pick.
     */
    private var account: AssetAccount? = null

    /** The user's other accounts of the summary; a pick shows that account here. */
    private val accountPopup by lazy {
        AssetAccountPopup(this).apply {
            setOnAccountSelectListener(object : AssetAccountPopup.OnAssetAccountSelectListener {
                override fun onAccountSelected(position: Int, account: AssetAccount) {
                    showAccount(account)
                }
            })
        }
    }

    override fun initBaseView() {
        val accountType = intent.getIntExtra(KEY_ACCOUNT_TYPE, 0)
        // With no matching type, or the default 0 that no card uses, showAccount(null) leaves the
        // title and currency empty and shows the asset as "--".
        showAccount(AssetAccounts.all().firstOrNull { it.accountType == accountType })
        findViewById<TextView>(R.id.tv_account_title).setOnClickListener {
            // The list is rebuilt on every tap, so it follows the latest summary: only accounts
            // whose card is in that summary are offered.
            accountPopup.setAccounts(AssetAccounts.all().filter { it.isAvailable }, account)
            accountPopup.showAsDropDown(it)
        }
        findViewById<TextView>(R.id.tv_account_back).setOnClickListener { finish() }
    }

    private fun showAccount(account: AssetAccount?) {
        this.account = account
        findViewById<TextView>(R.id.tv_account_title).text = account?.displayName ?: ""
        val item = account?.holdAssetItem
        findViewById<TextView>(R.id.tv_account_asset).text = item?.assetLocal ?: "--"
        findViewById<TextView>(R.id.tv_account_currency).text = item?.currency ?: ""
        findViewById<StockHoldRecordLayout>(R.id.layout_account_holds).setData(account, false)
    }
}
