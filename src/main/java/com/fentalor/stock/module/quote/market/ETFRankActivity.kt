/*
 * Shows a ranked list of ETF constituents for one first-level category, with a horizontal strip of
 * second-level category tabs above it. loadRankData fetches the categories once, rebuilds tabItems
 * with a leading "all" tab, marks the tab whose code matches currentStock and then calls
 * requestRankList. requestRankList starts a repeating watch stream for the selected tab's
 * constituent code. It writes each accepted page into dataList and the shared adapter, and moves
 * the state layout between content, empty, error and no-network. A tab click replaces currentStock
 * and resets firstIndex before requesting again, and the switch button opens the landscape list
 * for the same constituent code.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.StockItem
import com.fentalor.stock.utils.PageStateHelper
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.Check
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.constant.ConstCode
import com.yx.quote.domainmodel.stream.MultipleRankStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max

import ranktab.RankTabItem

import com.scwang.smart.refresh.layout.api.RefreshLayout

class ETFRankActivity : BaseStockRandListActivity() {
    private val tabListLazy by lazy { findViewById<RecyclerView>(R.id.tab_layout) }
    /**
     * Tab models shared by the tab adapter, the item decoration and onTabSelected; after a
     * successful loadRankData, index 0 is the "all" tab.
     */
    private val tabItems = arrayListOf<RankTabItem>()
    private var firstCategoryName: String? = null
    private var firstCategoryCode: String? = null
    /**
     * Market plus the selected second-level code; an empty code stands for the "all" tab.
     */
    private var currentStock: Stock? = null
    /**
     * Position in tabItems of the selected tab, used to scroll the strip to it.
     */
    private var selectedIndex = 0
    private var tabAdapter: SlimAdapter? = null
    private var stateHelper: PageStateHelper? = null
    override fun getLayoutId() = R.layout.activity_rank_etf

    /**
     * Market falls back to "us" and the second code to an empty string, which later selects the
     * "all" tab; the screen closes when no first-level code was passed or newStock returns null.
     */
    override fun getBundleData() {
        super.getBundleData()
        val market = intent.getStringExtra(KEY_MARKET) ?: "us"
        val code = intent.getStringExtra(KEY_SECOND) ?: ""
        currentStock = Stock.newStock(market, code)
        firstCategoryCode = intent.getStringExtra(KEY_FIRST_CODE)
        if (firstCategoryCode == null || currentStock == null) finish()
        firstCategoryName = intent.getStringExtra(KEY_FIRST_NAME) ?: ""
    }

    override fun initBaseView() {
        super.initBaseView()
        // Only a US stock switches the list adapter into US-market mode; otherwise the adapter's
        // own setting stays.
        if (currentStock?.isUSStock == true) {
            adapter.setUsMarket(true)
        }
        titleBar = findViewById(R.id.title_bar)
        titleBar.setTitle(firstCategoryName)
        titleBar.leftRightView.setOnClickListener { v: View -> onBackClick(v) }
        val stateLayout = findViewById<StateLayout>(R.id.state_layout)
        stateLayout.setOnReloadListener { onReloadClick() }
        refreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout -> onRefresh(refreshLayout) }
        stateHelper = PageStateHelper.create(stateLayout)
        tabListLazy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The first tab gets 7dp on the left, every tab but the last gets 10dp on the right, and
        // the last gets 7dp on the right. With three tabs that gives 7/10, 0/10 and 0/7. With one
        // tab the else-if is skipped, so that tab gets 7dp left and 0dp right.
        tabListLazy.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = UIUtil.dip2px(7.0f)
                } else if (parent.getChildLayoutPosition(view) == tabItems.size - 1) {
                    outRect.right = UIUtil.dip2px(7.0f)
                }
                if (parent.getChildLayoutPosition(view) != tabItems.size - 1) {
                    outRect.right = UIUtil.dip2px(10.0f)
                }
            }
        })
        // Each tab draws white text on the selected shape when isSelected and accent text on the
        // unselected shape otherwise. A click goes to onTabSelected with the bound item.
        tabAdapter = SlimAdapter.create()
            .register(
                R.layout.item_rankt_tab,
                RankTabItem::class.java
            ) { data: RankTabItem, injector: IViewInjector ->
                injector.text(
                    R.id.tv_name,
                    data.name
                )
                injector.textColor(
                    R.id.tv_name,
                    ResourceStrings.getTopColor(if (data.isSelected) R.color.white else R.color.colorAccent)
                )
                injector.background(
                    R.id.tv_name,
                    if (data.isSelected) R.drawable.shape_rank_filter_selected else R.drawable.shape_rank_filter_unselected
                )
                injector.itemView().setOnClickListener { v: View ->
                    onTabSelected(
                        data,
                        v
                    )
                }
            }
            .attachTo(tabListLazy)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.iv_switch).setOnClickListener { v: View -> onSwitchClick(v) }
        // The landscape switch button stays visible only when the feature strategy supports
        // OPTIONAL_LANDSCAPE.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_LANDSCAPE)) {
            findViewById<View>(R.id.iv_switch).visibility = View.GONE
        }
        // Loading the tabs first also starts the list, because requestRankList runs from the tab
        // request's onSuccess.
        loadRankData()
    }

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * The refresh spinner is closed at once, and both the tabs and the list are reloaded.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh()
        loadRankData()
    }

    /**
     * Nothing is requested when firstCategoryCode is null or empty, so the tabs and list stay as
     * they are.
     */
    private fun loadRankData() {
        if (Check.isNotEmpty(firstCategoryCode)) {
            val quotePermission =
                SingleManager.getUserInfo().getQuotePermission(currentStock?.market)
            val maybe = QuoteManager.buildMultipleRankStream(
                currentStock?.market,
                ConstCode.getEtfSecondCode(firstCategoryCode),
                1,
                1,
                0,
                Int.MAX_VALUE,
                0,
                quotePermission
            )
            // A failed reply (logged) or one without rankInfoList is dropped by these filters, so
            // neither doOnSuccess nor onSuccess runs and the old tabs remain.
            QuoteModelHelper.getQuoteManager().requestStream(maybe).filter { this.isStreamSuccessful(it) } //检查请求是否成功
                .filter { this.hasRankInfo(it) } //检查是否有排序数据
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { rankStream ->
                    tabItems.clear()
                    val allItem = RankTabItem(
                        currentStock?.market,
                        ResourceStrings.getTopString(R.string.all),
                        ""
                    )
                    // The "all" tab is selected when currentStock has an empty code or is null;
                    // otherwise the loop below looks for the matching code.
                    if (currentStock != null) {
                        if (TextUtils.isEmpty(currentStock!!.code)) {
                            allItem.isSelected = true
                            selectedIndex = 0
                        }
                    } else {
                        allItem.isSelected = true
                        selectedIndex = 0
                    }
                    tabItems.add(allItem)
                    val singleRankInfo = rankStream.singleRankInfo
                    if (singleRankInfo != null) {
                        for (index in singleRankInfo.indices) {
                            val item = singleRankInfo[index]
                            val tabItem =
                                RankTabItem(item.stock.market, item.stock.name, item.stock.code)
                            // The tab index is offset by one because "all" takes position 0. For
                            // example, a code matching singleRankInfo[2] gives selectedIndex 3.
                            if (TextUtils.equals(item.stock.code, currentStock?.code)) {
                                tabItem.isSelected = true
                                selectedIndex = index + 1
                            }
                            tabItems.add(tabItem)
                        }
                    }
                }
                .subscribe(object :
                    MaybeNextObserver<MultipleRankStream>() {
                    override fun onSuccess(multipleRankStream: MultipleRankStream) {
                        super.onSuccess(multipleRankStream)
                        // tabItems was already rebuilt in doOnSuccess on the main thread, so here
                        // it is only handed to the adapter, scrolled into view and followed by the
                        // list request.
                        tabAdapter?.updateData(tabItems)
                        tabListLazy.scrollToPosition(selectedIndex)
                        requestRankList()
                    }
                })
        }
    }

    /**
     * No stream is started when there is no stock or its id is empty.
     */
    override fun requestRankList() {
        val stock = currentStock
        if (stock == null || TextUtils.isEmpty(stock.id)) {
            return
        }
        // A still-running watch is disposed and the new subscription waits 200 ms; the first
        // request starts at once with a delay of 0.
        var delay: Long = 0
        if (rankDisposable != null && !rankDisposable!!.isDisposed) {
            rankDisposable!!.dispose()
            delay = 200
        }
        // Both adapter flags are cleared on each call, and limited mode is set again below only
        // for low permissions.
        adapter.setLimitedQuote(false)
        adapter.setExtraMode(false)
        var permission = SingleManager.getUserInfo().getQuotePermission(stock.market)
        // With isPayPreTimes set, HK stocks get a span of 0; all other cases use the global
        // rankPallFreq as the span passed to beginWatchStream.
        val spanSec =
            if (SingleManager.getFeatureStrategy().isPayPreTimes) {
                if (stock.isHKStock) 0 else GlobalSettingManager.get().rankPallFreq
            } else {
                GlobalSettingManager.get().rankPallFreq
            }
        // Below permission 2 the adapter is always marked limited. With industry set, 0 is
        // sent as the permission. Without it, a permission of 1 or less is also sent as 0. A
        // permission of 2 or more is sent unchanged.
        val rank = if (permission < 2 && !TextUtils.isEmpty(industry)) {
            adapter.setLimitedQuote(true)
            // A non-empty second-level code selects that category's constituent code; otherwise
            // the first-level category's constituent code is used.
            var code: String? = ""
            if (!TextUtils.isEmpty(stock.code)) {
                code = ConstCode.getEtfSecondConsCode(stock.code)
            } else {
                code = ConstCode.getEtfFirstConsCode(firstCategoryCode)
            }

            QuoteManager.buildMultipleRankStream(
                stock.market, code, sortType, if (reverseOrder) 0 else 1,
                firstIndex, pageSize, 0, 0
            )
        } else {
            if (permission <= 1) {
                adapter.setLimitedQuote(true)
                permission = 0
            }
            var code: String? = ""
            if (!TextUtils.isEmpty(stock.code)) {
                code = ConstCode.getEtfSecondConsCode(stock.code)
            } else {
                code = ConstCode.getEtfFirstConsCode(firstCategoryCode)
            }

            QuoteManager.buildMultipleRankStream(
                stock.market, code, sortType, if (reverseOrder) 0 else 1,
                firstIndex, pageSize, 0, permission
            )
        }
        // The watch is bound to the activity lifecycle and observed on the main thread. The first
        // filter consumes failed replies so the later steps see only successful ones.
        rankDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(rank, spanSec)
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle()) //跟随生命周期
            .observeOn(AndroidSchedulers.mainThread()).filter { multipleRankStream: MultipleRankStream ->
                if (!multipleRankStream.isSuccessed) {
                    YXLog.e(TAG, multipleRankStream.error.toString())
                    refreshLayout.finishRefresh()
                    // With nothing shown yet, a failure shows the error page when online and the
                    // no-network page when offline. With rows already shown, only an offline
                    // failure gives a toast.
                    if (dataList.isEmpty()) {
                        if (NetUtil.isNetWorkConnected(this)) {
                            stateHelper?.showError()
                        } else {
                            stateHelper?.showNoNetwork()
                        }
                    } else if (!NetUtil.isNetWorkConnected(this)) {
                        Tip.showShortToastById(R.string.network_error)
                    }
                    return@filter false
                }
                true
            }.filter { multipleRankStream: MultipleRankStream ->
                if (multipleRankStream.singleRankInfo == null || multipleRankStream.singleRank.getFrom() != firstIndex) {
                    if (dataList.isEmpty()) {
                        stateHelper?.showEmpty()
                    }
                    return@filter false
                }
                true
            }.map {
                // dataList is replaced on each reply rather than appended, and every row carries
                // the page's code.
                val multipleRankStream = it as MultipleRankStream
                dataList = arrayListOf()
                for (quoteInfo in multipleRankStream.singleRank.datas) {
                    dataList.add(
                        StockItem(
                            multipleRankStream.singleRank.getCode(),
                            quoteInfo
                        )
                    )
                }
                // Without useTotalCount, the total is at least 20. For example, 12 rows give 20
                // and 35 rows give 35.
                total =
                    if (useTotalCount) multipleRankStream.singleRank.getTotal() else max(
                        20,
                        dataList.size
                    )
                dataList
            }
            .subscribe({
                // The adapter receives the page start, the computed total and the new rows. An
                // empty page switches to the empty state, and HK lists are logged with
                // QuoteAccessTracker.
                adapter.updateRankData(
                    firstIndex,
                    total,
                    dataList
                )
                if (dataList.isNotEmpty()) {
                    stateHelper?.showContent()
                    if (currentStock?.isHKStock == true) QuoteAccessTracker.track("Market-HK-Stock ETF List")
                } else {
                    stateHelper?.showEmpty()
                }
                refreshLayout.finishRefresh()
            }) { throwable: Throwable ->
                if (!dataList.isEmpty()) {
                    stateHelper?.showContent()
                } else {
                    if (NetUtil.isNetWorkConnected(this)) {
                        stateHelper?.showError()
                    } else {
                        stateHelper?.showNoNetwork()
                    }
                }
                Tip.showShortToastById(R.string.network_error)
                YXLog.e(TAG, throwable.localizedMessage)
                refreshLayout.finishRefresh()
            }
    }

    /**
     * Reports the stream's success flag and logs the error only on failure.
     */
    private fun isStreamSuccessful(multipleRankStream: MultipleRankStream): Boolean {
        if (!multipleRankStream.isSuccessed) {
            YXLog.e(TAG, multipleRankStream.error.toString())
        }
        return multipleRankStream.isSuccessed
    }

    /**
     * Only rankInfoList is checked here; the tab builder reads singleRankInfo and null-checks it
     * on its own.
     */
    private fun hasRankInfo(multipleRankStream: MultipleRankStream): Boolean {
        return multipleRankStream.rankInfoList != null
    }

    /**
     * Tabs are matched by code, so the "all" tab matches by its empty code. Each non-matching tab
     * is cleared, and the clicked tab is marked selected after the loop. For example, clicking the
     * third tab sets selectedIndex 2.
     */
    private fun onTabSelected(tabItem: RankTabItem, v: View) {
        for (index in tabItems.indices) {
            val item = tabItems[index]
            if (TextUtils.equals(item.code, tabItem.code)) {
                selectedIndex = index
            } else {
                item.isSelected = false
            }
        }
        tabItem.isSelected = true
        tabAdapter?.notifyDataSetChanged()
        // The new stock keeps the tab's market, so the next requestRankList uses that market and
        // code.
        currentStock = Stock.newStock(tabItem.market, tabItem.code)
        // A new tab starts again from offset 0. Replies then match firstIndex in the list filter.
        firstIndex = 0
        requestRankList()
        // The strip scrolls smoothly to the chosen tab after the list request has started.
        tabListLazy.smoothScrollToPosition(selectedIndex)
    }

    /**
     * The landscape screen receives the market and the same constituent code requestRankList uses,
     * under the "market" and "platecode" extras.
     */
    private fun onSwitchClick(v: View) {
        val intent = Intent(this, StockRankListLandActivity::class.java)
        intent.putExtra("market", currentStock?.market)
        var code: String? = ""
        if (currentStock != null && !TextUtils.isEmpty(currentStock!!.code)) {
            code = ConstCode.getEtfSecondConsCode(currentStock!!.code)
        } else {
            code = ConstCode.getEtfFirstConsCode(firstCategoryCode)
        }
        intent.putExtra("platecode", code)
        startActivity(intent)
    }

    /**
     * The reload button repeats the whole flow, tabs included, not only the list.
     */
    private fun onReloadClick() {
        loadRankData()
    }

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

    /**
     * After the base onCreate, the title bar loses its background, and its top padding grows by
     * the status bar height.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.getTitleBarLayout().background = null
        titleBar.setPadding(
            titleBar.paddingLeft,
            titleBar.paddingTop + UIUtil.getStatusBarHeight(this),
            titleBar.paddingRight,
            titleBar.paddingBottom
        )
    }

    /**
     * Intent keys shared by launch and getBundleData.
     */
    companion object {
        private const val KEY_MARKET = "key_intent_market"
        private const val KEY_FIRST_NAME = "key_intent_first_name"
        private const val KEY_FIRST_CODE = "key_intent_first_code"
        private const val KEY_SECOND = "key_intent_second"

        /**
         * 启动Activity
         */
        @JvmStatic
        fun launch(
            context: Context, market: String,
            firstCategoryName: String,
            firstCategoryCode: String,
            secondCategoryCode: String
        ) {
            // An empty secondCategoryCode opens the screen on the "all" tab, since getBundleData
            // builds currentStock from it.
            val intent = Intent(context, ETFRankActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            intent.putExtra(KEY_FIRST_NAME, firstCategoryName)
            intent.putExtra(KEY_FIRST_CODE, firstCategoryCode)
            intent.putExtra(KEY_SECOND, secondCategoryCode)
            context.startActivity(intent)
        }
    }
}
