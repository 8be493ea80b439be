package com.fentalor.stock.module.trade.hold.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.module.trade.FundAllocationActivity
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.hold.MoreActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.HttpEngine
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.http.engine.base.RxSchedulers
import entry.EntryItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import operation.OperationItem
import retrofit2.http.GET

/**
 * The functions of an asset page: the built-in ones by section, the configured ones the server
 * hands out, and the user's home arrangement of both (at most 9), kept per user on the device.
 * [functions] is the asset page's grid: the home arrangement, then the entry to all functions.
 */
class HomeFunctionModel(
    private val activity: FragmentActivity,
    private val market: String?,
    private val isMultiAssetPage: Boolean
) {
    internal interface Api {
        @GET("config/api/get-system-config-other")
        fun getSystemConfigOther(): Observable<BaseResponse<SystemConfigOtherResponse>>
    }

    private val functions = MutableLiveData<List<Any>>(emptyList())
    private val home = MutableLiveData<List<ISortIconLabel>>(emptyList())
    private val sections = MutableLiveData<List<Any>>(emptyList())
    private val moreFunctions = mutableListOf<SystemConfigOtherResponse.MoreFunction>()
    private var showFunctions = false
    private var showEntries = false
    private var disabled = false
    private var request: Disposable? = null

    /** The built-in functions in section order. */
    val sortedStockFunctions: List<OperationItem> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            operation("fund_transfer", 101, R.drawable.ic_account_fund, R.string.fund_allot_title) {
                FundAllocationActivity.start(activity, market ?: "hk")
            },
            operation("messages", 401, R.drawable.ic_asset_message, R.string.asset_entry_message) {
                if (activity is BaseActivity) {
                    MessageCenterActivity.openMessageCenter(activity)
                }
            },
            operation("service", 402, R.drawable.ic_asset_service, R.string.asset_entry_service) {
                Tip.showServiceDialog(activity).show()
            }
        ).sortedBy { it.category }
    }

    /** The home arrangement. */
    val functionsLiveData: LiveData<List<ISortIconLabel>> get() = home

    /** The configured functions under their title; empty when the server has none. */
    val sectionsLiveData: LiveData<List<Any>> get() = sections

    fun functions(): LiveData<List<Any>> = functions

    fun setShowFunctions(show: Boolean) {
        showFunctions = show
        refreshFunctions(isReset = false)
        requestMoreFunctions(true)
    }

    fun setShowEntries(show: Boolean) {
        showEntries = show
        publish()
    }

    /** While the grids are edited, a tap on a built-in function does nothing. */
    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    /** Reads the user's home arrangement ([isReset]: the built-in functions instead). */
    fun refreshFunctions(isReset: Boolean) {
        val saved = if (isReset) "" else prefs.getString(homeKey(), "")
        val ids = if (saved.isEmpty()) sortedStockFunctions.map { it.itemId } else saved.split("\n")
        val known = (sortedStockFunctions + moreFunctions).associateBy { it.itemId }
        home.value = ids.mapNotNull { known[it] }.take(MAX_HOME)
        publish()
    }

    /** Keeps the functions of the edited home grid (its title left out) in their order. */
    fun saveHomeSortOrder(data: List<Any>) {
        val ids = data.filterIsInstance<ISortIconLabel>().map { it.itemId }
        prefs.saveString(homeKey(), ids.joinToString("\n"))
        refreshFunctions(isReset = false)
    }

    /** Loads the configured functions ([cached]: only when not loaded yet). */
    fun requestMoreFunctions(cached: Boolean) {
        if (cached && moreFunctions.isNotEmpty()) return
        request?.dispose()
        request = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api::class.java)
            .getSystemConfigOther()
            .compose(RxSchedulers.io_main())
            .subscribe({ response ->
                if (response.isSuccess && response.data?.moreFunctions != null) {
                    moreFunctions.clear()
                    moreFunctions.addAll(response.data.moreFunctions)
                    sections.value = if (moreFunctions.isEmpty()) emptyList()
                    else listOf<Any>(activity.getString(R.string.more_functions)) + moreFunctions
                    // saved home functions of the server's list can now be shown
                    refreshFunctions(isReset = false)
                }
            }, {})
    }

    fun cancelRequest() {
        request?.dispose()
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

    private fun operation(id: String, category: Int, icon: Int, title: Int, action: () -> Unit) =
        OperationItem(id, category, icon, activity.getString(title), View.OnClickListener {
            if (!disabled) action()
        })

    private fun publish() {
        val items = mutableListOf<Any>()
        for (item in home.value.orEmpty()) {
            if (item is OperationItem && showEntries) {
                items.add(EntryItem(item.title, item.iconRes, item.onClick))
            } else if (item is SystemConfigOtherResponse.MoreFunction && showFunctions) {
                items.add(item)
            }
        }
        if (showEntries) {
            items.add(EntryItem(activity.getString(R.string.all_functions), R.drawable.ic_share_more) {
                MoreActivity.launch(activity, market ?: "hk", isMultiAssetPage)
            })
        }
        functions.value = items
    }

    private fun homeKey() = "home_functions_" + SingleManager.getUserInfo().uuid

    companion object {
        private const val MAX_HOME = 9
        private val prefs by lazy { SharedPrefsTools("home_functions") }
    }
}
