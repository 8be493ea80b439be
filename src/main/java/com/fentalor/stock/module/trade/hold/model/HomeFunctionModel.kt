package com.fentalor.stock.module.trade.hold.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.user.MessageCenterActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import entry.EntryItem

/**
 * The function grid of an asset page: the built-in entries, then the configured functions.
 * [functions] holds what is to be shown; the market and the page kind do not change the grid.
 */
class HomeFunctionModel(
    private val activity: FragmentActivity,
    market: String?,
    isMultiAssetPage: Boolean
) {
    private val functions = MutableLiveData<List<Any>>(emptyList())
    private val moreFunctions = mutableListOf<SystemConfigOtherResponse.MoreFunction>()
    private var showFunctions = false
    private var showEntries = false

    fun functions(): LiveData<List<Any>> = functions

    fun setShowFunctions(show: Boolean) {
        showFunctions = show
        publish()
    }

    fun setShowEntries(show: Boolean) {
        showEntries = show
        publish()
    }

    /** The grid does not depend on the summary yet. */
    fun onAssetsUpdated(assets: AssetsResponse) {
    }

    fun openBrowser(context: Context?, link: String?) {
        if (context == null || link.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    fun openWebPage(context: Context?, link: String?) {
        if (context == null || link.isNullOrEmpty()) return
        CommonWebViewActivity.start(context, "", link)
    }

    private fun publish() {
        val items = mutableListOf<Any>()
        if (showEntries) {
            items.addAll(entries())
        }
        if (showFunctions) {
            items.addAll(moreFunctions)
        }
        functions.value = items
    }

    private fun entries(): List<EntryItem> {
        val entries = mutableListOf<EntryItem>()
        entries.add(EntryItem(activity.getString(R.string.asset_entry_message), R.drawable.ic_asset_message) {
            if (activity is BaseActivity) {
                MessageCenterActivity.openMessageCenter(activity)
            }
        })
        entries.add(EntryItem(activity.getString(R.string.asset_entry_service), R.drawable.ic_asset_service) {
            Tip.showServiceDialog(activity).show()
        })
        return entries
    }
}
