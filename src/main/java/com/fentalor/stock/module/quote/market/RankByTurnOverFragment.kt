/*
 * Shows a paged list of stocks ranked by turnover for one market and direction, with a trading-day
 * picker that changes the queried date. Pages of 15 come from MarketLoader.queryRankByTurnOver and
 * go into the shared records list. The SlimAdapter renders that list, and later requests extend it
 * from its current size; a shorter non-empty page ends it with a NoMoreItem row. A request starts
 * when the fragment becomes visible with no data, when the list is scrolled to its bottom or top,
 * when a date is chosen, or on refreshRank. Each new request disposes the previous one, so only
 * the latest response reaches the list. The trading calendar is kept once it has loaded and feeds
 * both the date label and the picker popup.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankTurnoverBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByTurnOverRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByTurnOverResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.view.DatePickerPopup
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.DateParser
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.log.YXLog
import formatter.QuoteFormatter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import com.jakewharton.rxbinding4.view.clicks

class RankByTurnOverFragment : RankFragment<FragmentRankTurnoverBinding>() {
    /**
     * Rows requested per page; a page that returns between 1 and 14 rows is taken as the last one.
     */
    private val pageSize = 15
    private val marketLoader: MarketLoader = MarketLoader()
    /**
     * Trading calendar; once filled it is not reloaded, and the date popup keeps a reference to
     * this same list.
     */
    private val tradeDays: ArrayList<TradeDayResponse.DateInfo> = ArrayList()
    /**
     * Shared by the adapter, the paging offset and the click handler; it may end with the
     * noMoreItem sentinel.
     */
    private val records: ArrayList<RankByTurnOverResponse.RecordsBean> = ArrayList()
    /**
     * A single sentinel instance, appended after a short page so the adapter draws the no-more
     * row.
     */
    private val noMoreItem: RankByTurnOverResponse.NoMoreItem = RankByTurnOverResponse.NoMoreItem()

    /**
     * 加载标记，用于防止重复加载
     */
    private var loading = false

    /**
     * 查询时间戳
     */
    private var queryTime: Long = 0

    /**
     * Power of ten that divides every price and amount of every row, taken from the latest page's
     * priceBase; with 2, a raw bid of 12345 shows as 123.45.
     */
    private var decimalPlaces: Int = 0
    private var sortPopup: DatePickerPopup? = null
    private var adapter: SlimAdapter? = null

    /**
     * 日期筛选文本视图
     */
    private var dateFilterView: TextView? = null
    /**
     * Latest rank request; it is disposed before each new request and when the fragment is hidden.
     */
    private var disposable: Disposable? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Market and direction are sent with every request and are replaced by the arguments in
     * getBundleData.
     */
    private var market: String = "hs"
    private var isNorth: Boolean = true

    /**
     * 设置查询时间戳
     */
    fun setQueryTime(timestamp: Long) {
        queryTime = timestamp
    }

    /**
     * 设置加载标记
     */
    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    /**
     * 获取加载标记
     */
    fun isLoading(): Boolean {
        return loading
    }

    /**
     * 获取分页大小
     */
    fun getPageSize(): Int {
        return pageSize
    }

    /**
     * 获取日期筛选视图
     */
    fun getDateFilterView(): TextView? {
        return dateFilterView
    }

    /**
     * 设置小数位数
     */
    fun setDecimalPlaces(places: Int) {
        decimalPlaces = places
    }

    /**
     * 获取适配器
     */
    fun getMAdapter(): SlimAdapter? {
        return adapter
    }

    /**
     * 加载交易日历
     */
    private fun loadTradeDays() {
        // The calendar is fetched only while the list is empty, so once loaded it is reused.
        if (tradeDays.isNotEmpty()) return

        // Bound to DESTROY so the callbacks stop once the fragment is destroyed; on failure or an
        // unusable response the label shows dashes.
        marketLoader.queryTradeDay(TradeDayRequest(market, 0))
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(
                { response ->
                    if (response.isSuccess && response.data != null &&
                        Check.isNotEmpty(response.data.tradeDataList)
                    ) {
                        tradeDays.clear()
                        tradeDays.addAll(response.data.dateInfo)
                        // The first entry becomes the label, written as display date followed by
                        // weekday.
                        getDateFilterView()?.text = "${tradeDays[0].displayDate} ${tradeDays[0].weekday}"
                    } else {
                        getDateFilterView()?.text = "--"
                    }
                },
                { throwable ->
                    throwable.printStackTrace()
                    getDateFilterView()?.text = "--"
                }
            )
    }

    /**
     * 加载排行数据
     */
    private fun loadRankPage(offset: Int) {
        // Cancelling the previous call keeps an older page from being appended after a newer
        // request, such as a date change that reset the list.
        disposable?.dispose()
        // doFinally clears the loading flag on success, error or dispose, which lets the scroll
        // listener start the next page.
        disposable = marketLoader.queryRankByTurnOver(
            RankByTurnOverRequest(
                isNorth,
                market,
                queryTime,
                offset,
                pageSize
            )
        )
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .doFinally {
                // 确保在finally中重置loading标记
                setLoading(false)
            }
            .subscribe(
                { response ->
                    if (response.isSuccess && response.data != null) {
                        setDecimalPlaces(response.data.priceBase)

                        // 第一页时清空数据
                        if (offset == 0) {
                            // Offset 0 means a fresh query (first visibility, a new date or a
                            // refresh), so earlier rows and any sentinel are dropped.
                            records.clear()
                        }

                        records.addAll(response.data.records)

                        // 如果返回的数据少于分页大小，添加"无更多数据"项
                        if (response.data.records.size in 1 until getPageSize()) {
                            // With pageSize 15, a page of 7 rows adds the sentinel; a full page of
                            // 15 or an empty page adds nothing.
                            records.add(noMoreItem)
                        }

                        adapter?.updateData(records)
                        // The empty view follows the whole list, not just this page.
                        mViewBinding.emptyView.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
                    } else {
                        Tip.showErrorMessage(response.msg)
                    }
                },
                { throwable ->
                    YXLog.e(TAG, throwable)
                }
            )
    }


    private fun onDateFilterClick(v: View) {
        // Without a calendar the tap only starts loading it; the user has to tap again to open the
        // picker.
        if (tradeDays.isEmpty()) {
            loadTradeDays()
            return
        }

        // The popup is built once and reused, reading from the tradeDays list.
        if (sortPopup == null) {
            sortPopup = DatePickerPopup(mActivity, tradeDays) { dateInfo ->
                val formattedDate = DateUtil.changeDateFormat(dateInfo.rawDate, "yyyy-MM-dd", "yyyyMMddHHmmssSSS")
                // The picked day's yyyy-MM-dd value is reformatted to yyyyMMddHHmmssSSS so
                // DateParser can turn it into the millisecond queryTime sent with each request.
                setQueryTime(DateParser.parseToMillis(formattedDate))
                getDateFilterView()?.text = "${dateInfo.displayDate} ${dateInfo.weekday}"
                // A new date restarts paging from offset 0.
                loadRankPage(0)
            }
        }
        sortPopup?.show()
    }

    override fun getLayoutId(): Int = R.layout.fragment_rank_turnover

    override fun getBundleData() {
        super.getBundleData()
        // Missing arguments fall back to the hs market and north direction, matching the field
        // defaults.
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun initBaseView(view: View) {
        // 初始化视图引用
        dateFilterView = view.findViewById(R.id.tv_date_filter)
        recyclerView = view.findViewById(R.id.recycler_view)

        // 设置日期筛选点击事件
        dateFilterView?.setOnClickListener { onDateFilterClick(it) }

        // 设置RecyclerView
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            // The listener fires at either end of the list; the loading flag lets only one
            // scroll-triggered request run at a time, and the offset is the current record count.
            addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onScrollToBottomOrTop() {
                    if (!isLoading()) {
                        setLoading(true)
                        loadRankPage(records.size)
                    }
                }
            })
        }

        // 创建适配器
        adapter = SlimAdapter.create()
            .register(
                R.layout.item_rank_by_turnover,
                RankByTurnOverResponse.RecordsBean::class.java
            ) { data, injector ->
                injector
                    .text(R.id.tv_name, data.name)
                    .text(R.id.tv_code, "${data.code}.${data.market.uppercase(Locale.getDefault())}")
                    .text(R.id.tv_buy, QuoteFormatter.formatNumber(data.bid / 10.0.pow(decimalPlaces)))
                    .text(R.id.tv_sell, QuoteFormatter.formatNumber(data.ask / 10.0.pow(decimalPlaces)))
                    .text(R.id.tv_total_balance, QuoteFormatter.formatNumber(data.total / 10.0.pow(decimalPlaces)))
                    .text(R.id.tv_flows, QuoteFormatter.formatFlow(data.netFlow / 10.0.pow(decimalPlaces), decimalPlaces, true))
                    .textColor(R.id.tv_flows, QuoteFormatter.getChangeColor(data.netFlow / 10.0.pow(decimalPlaces)))

                // Row clicks are throttled to the first one per 500 ms, so a double tap opens the
                // detail screen once.
                injector.itemView().clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(object : NextObserver<Unit>() {
                    override fun onNext(unit: Unit) {
                        val stockList = ArrayList<String>()
                        // Every real row adds market plus code; the sentinel can only be last, so
                        // injector.itemPosition points at the same stock in this list.
                        stockList.addAll(records.filter { it !is RankByTurnOverResponse.NoMoreItem }.mapNotNull { "${it.market}${it.code}" })
                        // The single-stock form is used only when no real rows remain.
                        if (stockList.isEmpty()) {
                            StockDetailActivity.startActivity(mActivity, data.market, data.code)
                        } else {
                            StockDetailActivity.startActivity(mActivity, stockList, injector.itemPosition)
                        }
                    }
                })
            }
            .register(
                R.layout.item_no_more,
                RankByTurnOverResponse.NoMoreItem::class.java
            ) { _, _ -> }
            .attachTo(recyclerView)
    }

    /**
     * Becoming visible reloads only when the list is empty, otherwise the cached rows are pushed
     * back to the adapter; the calendar is requested if still missing.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            if (records.isEmpty()) {
                loadRankPage(0)
            } else {
                adapter?.updateData(records)
            }
            loadTradeDays()
        } else {
            // Hiding cancels the in-flight page and clears the flag so paging can resume on
            // return.
            disposable?.dispose()
            setLoading(false)
        }
    }

    /**
     * Refreshing keeps the current queryTime and reloads the first page.
     */
    override fun refreshRank() {
        loadRankPage(0)
    }

    companion object {
        /**
         * The arguments are read back by getBundleData.
         */
        fun create(market: String, isNorth: Boolean): RankByTurnOverFragment {
            return RankByTurnOverFragment().apply {
                arguments = Bundle().apply {
                    putString("market", market)
                    putBoolean("isNorth", isNorth)
                }
            }
        }
    }
}
