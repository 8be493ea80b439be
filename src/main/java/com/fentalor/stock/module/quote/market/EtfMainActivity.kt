/*
 * Shows a market's ETF categories as a grid, with a full-width title row for each category
 * followed by its ETFs three to a row. loadData runs a two-stage Rx Maybe chain. The first request
 * returns the category list and seeds itemsByCode with one EtfTitleBean per category code. The
 * second request, one combined stream for all categories, appends EtfItems to the matching lists.
 * On the main thread, showItems flattens the map into items and hands it to SlimAdapter. The same
 * items list drives the span lookup and is passed to ETFDecoration, so it must always mirror the
 * adapter's contents.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.market.bean.EtfItem
import com.fentalor.stock.module.quote.market.bean.EtfTitleBean
import com.fentalor.stock.module.quote.market.view.ETFDecoration
import com.fentalor.stock.views.TitleBar
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.state.StateLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.constant.ConstCode
import com.yx.quote.domainmodel.stream.MultipleRankStream
import com.yx.quote.domainmodel.stream.bean.RankInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class EtfMainActivity : BaseActivity() {

    /**
     * launch adds no extras, so an activity started this way keeps market "us" and skips the
     * key_title title.
     */
    companion object Launcher {
        @JvmStatic
        fun launch (context: Context) {
            context.startActivity(Intent(context, EtfMainActivity::class.java))
        }
    }

    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val stateLayout by lazy { findViewById<StateLayout>(R.id.state_layout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }

    private lateinit var mSliAdapter: SlimAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_etf_main
    }

    /**
     * Flat list backing the adapter, read by position in getSpanSize. It is rebuilt only in
     * showItems, so between loads it still holds the last shown data.
     */
    private val items =  mutableListOf<Any>()
    /**
     * Keyed by category stock code, each value starts with that category's EtfTitleBean at index
     * 0, which doOnSuccess casts. mutableMapOf keeps insertion order, so categories show in
     * first-response order. A repeated code replaces its list but keeps its original position.
     */
    private val itemsByCode = mutableMapOf<String, MutableList<Any>>()

    private var market = "us"

    override fun getBundleData() {
        super.getBundleData()
        // A missing extra falls back to "us". The market feeds the permission lookup, every
        // RankInfo and both ETFRankActivity launches.
        market = intent.getStringExtra("key_intent_market") ?: "us"
    }

    /**
     * Holds only the latest subscription, set in onSubscribe, so cancelRequest can stop just that
     * one.
     */
    private var disposable: Disposable? = null

    override fun initBaseView() {
        super.initBaseView()
        titleBar.leftRightView.setOnClickListener {
            finish()
        }
        // The refresh indicator is finished at once, not when the load ends; the state layout
        // reports the outcome.
        refreshLayout.setOnRefreshListener {
            loadData()
            it.finishRefresh()
        }
        stateLayout.setOnReloadListener {
            // Reload shows the loading view until the load succeeds or fails.
            stateLayout.showLoadingView()
            loadData()
        }

        recyclerView.addItemDecoration(ETFDecoration(items))
        val gridLayoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // EtfItem takes one of three spans and anything else takes all three. For example,
                // title, e1, e2, e3, e4 lays out as a title row, then e1 e2 e3, then e4 alone.
                override fun getSpanSize(position: Int): Int {
                    return when (items[position]) {
                        is EtfItem -> 1
                        else -> 3

                    }
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager

        mSliAdapter = SlimAdapter.create()
            .register(R.layout.layout_etf_title, EtfTitleBean::class.java) { data, injector ->
                injector.text(R.id.title_tag, data.etfName)
                injector.itemView().setOnClickListener {
                    // A title row opens the rank screen with an empty ETF code, whereas an item
                    // row passes its own code along with its category name and code.
                    ETFRankActivity.launch(this, market, data.etfName, data.etfCode, "")
                }
            }
            .register(R.layout.layout_etf_item, EtfItem::class.java) { data, injector ->
                injector.text(R.id.tv_etf_name, data.name)
                injector.itemView().setOnClickListener {
                    ETFRankActivity.launch(this, market,
                        data.etfCategoryName,
                        data.etfCategoryCode,
                        data.etfCode)
                }
            }
            .attachTo(recyclerView)
        loadData()
    }

    /**
     * 取消网络请求
     */
    fun cancelRequest() {
        // The null and isDisposed checks make repeated calls harmless, including the one from
        // onDestroy.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }


    /*****.
     * 拉取数据有 2 步
     * 1. 拉取分类标题
     * 2. 完成分类标题拉取后 ，查询每个分类下的etf列表，全部请求完成后刷新列表
     */
    private fun loadData() {
        // Disposing the earlier subscription first stops a slower old response from reaching
        // showItems after a newer load has started.
        cancelRequest()
        val multipleRankStreams = mutableListOf<RankInfo>()
        // Read once per load and reused in both stages' RankInfo objects.
        val userPermission = SingleManager.getUserInfo().getQuotePermission(market)

        // Stage one is a single rank list under code HOTETFFIRST_ALL. Every entry in its datas is
        // treated as one category.
        multipleRankStreams.add(
            RankInfo(
                market,
                "HOTETFFIRST_ALL",
                1,
                1,
                0,
                Int.MAX_VALUE,
                0,
                userPermission
            )
        )

        QuoteModelHelper.getQuoteManager()
            .requestStream(
                QuoteManager.buildMultipleRankStream(
                    "etfMainActivity_1",
                    multipleRankStreams
                )
            )
            .filter {
                // A failed response is logged and filtered out. The Maybe then completes empty,
                // onSuccess never runs, and the error view is shown.
                if (!it.isSuccessed) {
                    YXLog.e(TAG, it.error.toString())
                }
                it.isSuccessed
            }
            .filter {
                // A missing rankInfoList also ends the chain empty, with the error view.
                it.rankInfoList != null
            }.flatMap {
                // Cleared only after stage one succeeds, so a failed refresh leaves both the map
                // and the shown list untouched.
                itemsByCode.clear()

                val rankInfo = mutableListOf<RankInfo>()
                it.rankInfoList.forEach { mutableItem ->
                    mutableItem.datas.forEach { subItem ->
                        itemsByCode[subItem.stock.code] = mutableListOf<Any>(
                            EtfTitleBean(
                                subItem.stock.market,
                                subItem.stock.name,
                                subItem.stock.code
                            )
                        )

                        // Each category gets its own RankInfo, with a code derived by
                        // ConstCode.getEtfSecondCode. All of them go into one combined request
                        // below.
                        rankInfo.add(
                            RankInfo(
                                market,
                                ConstCode.getEtfSecondCode(subItem.stock.code),
                                1,
                                1,
                                0,
                                6,
                                0,
                                userPermission
                            )
                        )
                    }
                }
                // flatMap switches to this second Maybe. Its result, not the category response, is
                // what flows on to onSuccess.
                QuoteModelHelper.getQuoteManager().maybeStream(
                    QuoteManager.buildMultipleRankStream(
                        "etfMainActivity_2",
                        rankInfo
                    )
                )
            }
            .filter {
                if (!it.isSuccessed) {
                    YXLog.e(TAG, it.error.toString())
                }
                it.isSuccessed
            }
            .filter {
                // As in stage one, a failed or list-less response completes empty and ends in the
                // error view.
                it.rankInfoList != null
            }
            .doOnSuccess {
                it.rankInfoList.forEach { infoItem ->
                    /// 取 code 中最后一个 "_" 之后的部分作为分类代码
                    var key = infoItem.code
                    val splitKeyStr = key.split("_")
                    key = if (splitKeyStr.size>1){
                        splitKeyStr[splitKeyStr.size-1]
                    }else{
                        infoItem.code
                    }

                    // This local items shadows the field and refers to one category's list in
                    // itemsByCode.
                    val items = itemsByCode[key]
                    // Each ETF is tagged with its category name, taken from the title bean at
                    // index 0, and with the category key, both of which the item click forwards.
                    items?.let { label->
                        val categoryName = (label.get(0) as EtfTitleBean).etfName
                        infoItem.datas.forEach {

                            label.add(
                                EtfItem(
                                    categoryName,
                                    key,
                                    it
                                )
                            )
                        }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeNextObserver<MultipleRankStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                // observeOn puts this on the main thread, so showItems can touch views and the
                // adapter.
                override fun onSuccess(t: MultipleRankStream) {
                    super.onSuccess(t)
                    showItems()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    stateLayout.showErrorView()
                }

                // Reached when a filter empties the Maybe. Without this, a failed response would
                // leave the loading view up.
                override fun onComplete() {
                    stateLayout.showErrorView()
                }
            })
    }

    /**
     * Rebuilds items in map order, each title followed by its ETFs, and updates the adapter from
     * that same list so the span lookup and the rows agree.
     */
    fun showItems() {
        stateLayout.showSuccessView()
        items.clear()
        itemsByCode.forEach { entity->
            items.addAll(entity.value)
        }
        mSliAdapter.updateData(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is optional; without the extra the title bar keeps its default text.
        intent.getStringExtra("key_title")?.let {
            titleBar.setTitle(it)
        }
        titleBar.titleBarLayout.background = null
        /// title_bar 不和手机顶部状态条贴在一起
        val statusHeight = UIUtil.getStatusBarHeight(this)
        titleBar.setPadding(titleBar.paddingLeft, titleBar.paddingTop + statusHeight,  titleBar.paddingRight, titleBar.paddingBottom)
    }

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Cancels before super so no callback from the pending chain runs against a destroyed
        // activity.
        cancelRequest()
        super.onDestroy()
    }


}
