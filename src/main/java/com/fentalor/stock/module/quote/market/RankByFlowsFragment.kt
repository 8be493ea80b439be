/*
 * Shows a paged, sortable ranking of stocks by capital flows for one market and direction, with a
 * trade date the user can pick. initBaseView wires the date title, the sort header and the list,
 * then fetches the trade days, and the first of those fills the title. Picking a date or changing
 * the sort reloads from offset zero, and the scroll callback appends the next page. Every page
 * goes through loadData, which cancels any request in flight, stores priceBase for scaling and
 * pushes recordList to the adapter. recordList, priceBase and loadingMore are shared by the
 * loading, binding and visibility callbacks.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankFlowsBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.view.DatePickerPopup
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.DateParser
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import com.jakewharton.rxbinding4.view.clicks
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import io.reactivex.rxjava3.disposables.Disposable
import formatter.QuoteFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class RankByFlowsFragment : RankFragment<FragmentRankFlowsBinding>() {

    companion object {
        /**
         * getBundleData reads these two keys back with the defaults "hs" and true, so the keys
         * must match there.
         */
        fun create(market: String, isNorth: Boolean) = RankByFlowsFragment().apply {
            arguments = Bundle().apply {
                putString("market", market)
                putBoolean("isNorth", isNorth)
            }
        }
    }

    private var recyclerView: RecyclerView? = null
    var mAdapter: SlimAdapter? = null
        private set
    private var titleContainer: LandTitleContainer? = null
    var titleView: TextView? = null
        private set
    var updateDateView: TextView? = null
        private set
    private var datePopup: DatePickerPopup? = null
    private var disposable:Disposable? = null

    /**
     * Sent with each request; a response with at least one but fewer than this many records ends
     * the list.
     */
    private val pageSize = 15
    /**
     * sortField and sortOrder start at 1, are stored by onSortChanged and are used to restore the
     * header after a skin change; sortOrder is sent as the boolean sortOrder == 1.
     */
    private var sortField = 1
    private var sortOrder = 1

    var market = "hs"
        private set
    private var isNorth = true
    /**
     * Each displayed value is divided by 10 to this power, taken from the latest successful
     * response; with priceBase 2, a volume of 12345 shows as 123.45.
     */
    var priceBase = 0
    /**
     * Set from the picked date in milliseconds; it stays 0 until a date is picked.
     */
    var tradeDate = 0L
    private val marketLoader = MarketLoader()
    private val dateList = arrayListOf<Any>()
    private val recordList = arrayListOf<Any>()
    /**
     * One shared marker instance, appended after a short page and rendered with item_no_more.
     */
    private val noMoreItem = RankByCapitolFlowsResponse.NoMoreItem()
    /**
     * Blocks overlapping trade-day requests; doFinally clears it on success, error or disposal.
     */
    private var requestingDates = false
    /**
     * Set by the scroll callback and cleared in loadData's doFinally and when the fragment is
     * hidden, so page loads don't stack.
     */
    var loadingMore = false

    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun getLayoutId() = R.layout.fragment_rank_flows

    override fun initBaseView(root: View) {
        updateDateView = mViewBinding.tvUpdateDate
        titleView = mViewBinding.tvDate
        titleView?.setOnClickListener { onDateTitleClick(it) }

        // The header's change callback sends each new sort to onSortChanged, which reloads from
        // the first page.
        titleContainer = root.findViewById<LandTitleContainer>(R.id.container)?.apply {
            registerListener()
            setDoubleStatus(true)
            reSetChildState(sortField, sortOrder)
            setChangeListener { type, order ->
                onSortChanged(type, order)
            }
        }

        recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onScrollToBottomOrTop() {
                    // The offset is the current list size, so the next page follows the rows
                    // already shown.
                    if (!loadingMore) {
                        loadingMore = true
                        loadData(recordList.size)
                    }
                }
            })
        }

        // Rows pick their layout by item class: record beans get the flow row and the marker gets
        // the end-of-list row.
        mAdapter = SlimAdapter.create()
            .register(R.layout.item_rank_by_flows, RankByCapitolFlowsResponse.RecordsBean::class.java) { item, injector ->
                bindRecordItem(item, injector)
            }
            .register(R.layout.item_no_more, RankByCapitolFlowsResponse.NoMoreItem::class.java) { item, injector ->
                bindNoMoreItem(item, injector)
            }
            .attachTo(recyclerView)
        // Only the trade days are fetched here; the list itself is first loaded from onResume or
        // onVisibleChange.
        loadTradeDays()
    }

    private fun bindRecordItem(
        item: RankByCapitolFlowsResponse.RecordsBean,
        injector: IViewInjector
    ) {
        // Volume, amount and ratio are scaled by 10^priceBase, but colours come from the sign of
        // the raw value; code "600000" with market "sh" shows as "600000.SH".
        injector.text(R.id.tv_name, item.name)
            .text(R.id.tv_code, "${item.code}.${item.market.uppercase(Locale.getDefault())}")
            .text(
                R.id.tv_stock_vol, Utils.addCommaForStr(
                    0, (item.volume / 10.0.pow(priceBase)).toString(),
                    true
                )
            )
            .textColor(R.id.tv_stock_vol, QuoteFormatter.getChangeColor(item.volume.toDouble()))
            .text(
                R.id.tv_amount,
                QuoteFormatter.formatFlow(item.amount / 10.0.pow(priceBase), priceBase, true)
            )
            .textColor(R.id.tv_amount, QuoteFormatter.getChangeColor(item.amount.toDouble()))
            .text(R.id.tv_rate, Utils.reBuildNum(priceBase,item.ratio/10.0.pow(priceBase)) + "%")
        // Throttling keeps only the first click in each 500 ms window, so a double tap opens one
        // detail screen.
        injector.itemView().clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // At click time, builds market+code keys for every record row and skips the
                    // marker, then passes them with the clicked row's adapter position; an empty
                    // list opens just this stock.
                    val stocks = recordList
                        .filterIsInstance<RankByCapitolFlowsResponse.RecordsBean>()
                        .map { "${it.market}${it.code}" }
                    if (stocks.isEmpty()) {
                        StockDetailActivity.startActivity(mActivity, item.market, item.code)
                    } else {
                        StockDetailActivity.startActivity(mActivity, ArrayList(stocks),injector.itemPosition)
                    }
                }
            })
    }

    /**
     * The marker row shows only its layout and binds no data.
     */
    private fun bindNoMoreItem(
        item: RankByCapitolFlowsResponse.NoMoreItem,
        injector: IViewInjector
    ) {
    }

    private fun loadTradeDays() {
        // Requests only while no dates are held and none are in flight; market "hk" sends 2 as the
        // second argument and other markets send 0.
        if (dateList.isEmpty() && !requestingDates) {
            requestingDates = true
            marketLoader.queryTradeDay(TradeDayRequest(market, if (market == "hk") 2 else 0))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY)).doFinally { requestingDates = false }
                .subscribe({
                    // Success needs a non-empty tradeDataList, but the dates copied come from
                    // dateInfo.
                    if (it.isSuccess && it.data != null && Check.isNotEmpty(it.data.tradeDataList)) {
                        dateList.clear()
                        dateList.addAll(it.data.dateInfo)
                        // a full list of 32 dates is trimmed by its first two entries
                        if (dateList.size == 32) {
                            dateList.removeAt(0)
                            dateList.removeAt(0)
                        }
                        // The first remaining date fills both the title and the update label; for
                        // "hk" the settlement tip gets "+2", for other markets an empty string.
                        val firstDate = dateList[0] as TradeDayResponse.DateInfo
                        titleView?.text = firstDate.displayDate + " " + firstDate.weekday
                        updateDateView?.text = "${
                            ResUtils.formatString(
                                mActivity,
                                R.string.update_date,
                                firstDate.displayDate
                            )
                        }（${
                            ResUtils.formatString(
                                mActivity, R.string.tips_of_jys_jiesuan,
                                if (TextUtils.equals(market, "hk")) "+2" else ""
                            )
                        }）"
                    } else {
                        // dateList stays empty here, so the next title tap retries the request.
                        titleView?.text = "--"
                    }
                },
                    {
                        it.printStackTrace()
                        titleView?.text = "--"
                    })
        }
    }

    /**
     * With no dates yet, a tap retries the fetch; otherwise the popup is built once over dateList
     * and reused.
     */
    private fun onDateTitleClick(view: View) {
        if (dateList.isEmpty()) {
            loadTradeDays()
        } else {
            if (datePopup == null) {
                datePopup = DatePickerPopup(mActivity, dateList) {
                    this.onDateSelected(it)
                }
            }
            datePopup?.show()
        }
    }

    private fun onDateSelected(dateInfo: TradeDayResponse.DateInfo) {
        // Turns the "yyyy-MM-dd" raw date into the "yyyyMMddHHmmssSSS" form that DateParser reads,
        // then reloads the first page for that day.
        var rawDate = DateUtil.changeDateFormat(dateInfo.rawDate, "yyyy-MM-dd", "yyyyMMddHHmmssSSS")
        tradeDate = DateParser.parseToMillis(rawDate)
        titleView?.text = dateInfo.displayDate + " " + dateInfo.weekday
        loadData(0)
    }

    /**
     * Any sort change restarts from the first page, because the old offsets belong to the old
     * order.
     */
    private fun onSortChanged(type: Int, order: Int) {
        sortField = type
        sortOrder = order
        loadData(0)
    }

    private fun loadData(offset: Int) {
        // Cancels the previous request so a stale page can't land after a newer one; its doFinally
        // also clears loadingMore.
        disposable?.dispose()
        var request = RankByCapitolFlowsRequest(
            isNorth,
            market,
            tradeDate,
            offset,
            pageSize,
            sortField,
            sortOrder == 1
        )
        disposable = marketLoader.queryRankByFlows(request)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .doFinally { loadingMore = false }
            .subscribe({
                if (it.isSuccess && it.data != null) {
                    priceBase = it.data.priceBase
                    // Offset 0 replaces the list, and any other offset appends to it.
                    if (offset == 0) {
                        recordList.clear()
                    }
                    recordList.addAll(it.data.records)
                    // With pageSize 15, 9 records add the marker and 15 records don't, since more
                    // may follow; 0 records add neither.
                    if (it.data.records.size in 1 until pageSize) {
                        recordList.add(noMoreItem)
                    }
                    mAdapter?.updateData(recordList)
                    // The empty view shows only when nothing is held, the marker included.
                    mViewBinding.emptyView.isGone = recordList.isNotEmpty()
                } else {
                    // On a failed response the held list is left as it was and only the message is
                    // shown.
                    Tip.showErrorMessage(it.msg)
                }
            }, {
                // Stream errors are only logged; the list and the empty view don't change.
                YXLog.e(TAG, it)
            })
    }

    /**
     * Reloads the first page with the current date and sort.
     */
    override fun refreshRank() {
        loadData(0)
    }

    override fun onResume() {
        super.onResume()
        // When isShowing() is false, this loads the first page if nothing is held yet, or
        // otherwise rebinds the held list without a request.
        if (!isShowing()) {
            if (recordList.isEmpty()) {
                loadData(0)
            } else {
                mAdapter?.updateData(recordList)
            }
        }
    }

    override fun onSkinChanged(isDefault: Boolean) {
        super.onSkinChanged(isDefault)
        // Restores the header's sort indicators from the stored field and order after the skin
        // redraw.
        titleContainer?.reSetChildState(sortField, sortOrder)
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            if (recordList.isEmpty()) {
                loadData(0)
            } else {
                mAdapter?.updateData(recordList)
            }
        } else {
            // Hiding cancels the page request and clears loadingMore, so scrolling can load again
            // after the fragment is shown.
            disposable?.dispose()
            loadingMore = false
        }
    }
}
