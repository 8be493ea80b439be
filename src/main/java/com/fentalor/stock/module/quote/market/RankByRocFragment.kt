/*
 * Shows a server-ranked stock list as a sliding window of rows taken from a watched quote stream.
 * Sort headers, scrolling, reload, visibility, user-info events and refreshRank all end in
 * loadData. loadData replaces the previous subscription with one for the current market, plate
 * code, sort type, direction, offset and page size. Each response must pass checkSuccess and then
 * checkRankFrom; toItems then refills the shared items and total, and onItemsLoaded hands them to
 * the adapter with offset. The shared offset, items and total tie the scroll listener, the stream
 * filters and the state views together.
 */
package com.fentalor.stock.module.quote.market

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.StockItem
import com.fentalor.stock.databinding.FragmentRankRocBinding
import com.fentalor.stock.module.quote.market.adapter.RankByRocAdapter
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.stream.MultipleRankStream

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit


open class RankByRocFragment : RankFragment<FragmentRankRocBinding>() {

    var stateLayout: StateLayout? = null
        private set
    var adapter: RankByRocAdapter? = null
        private set
    /**
     * Index of the first row in the loaded window. It starts at 0, refreshRank resets it to 0 and
     * the scroll listener moves it in steps of 5, so it stays a non-negative multiple of 5.
     */
    @Volatile
    private var offset = 0
    private var recyclerView: RecyclerView? = null
    private var subscription: Disposable? = null
    /**
     * Server sort code; the default 1 equals what mapSortType gives for column 1.
     */
    private var sortType = 1
    private var ascending = false
    /**
     * When true, total is the server's count; otherwise it is the row count, raised to at least
     * 20.
     */
    private var useTotalCount = true
    private var total = 0
    /**
     * Replaced by every accepted response; its size decides between the empty, error and success
     * views.
     */
    private var items: ArrayList<StockItem> = ArrayList()
    private var isNorth = true

    var market: String = "hs"
        private set
    private val pageSize = 30
    private var titleContainer: LandTitleContainer? = null

    /**
     * Builds a fresh list that pairs the rank code with each entry. With useTotalCount false, 12
     * rows give total 20 and 35 rows give 35.
     */
    private fun toItems(stream: MultipleRankStream): java.util.ArrayList<StockItem> {
        items = ArrayList()
        for (info in stream.singleRank.datas) {
            items.add(StockItem(stream.singleRank.code, info))
        }
        total = if (useTotalCount) stream.singleRank.total else Math.max(
            20,
            items.size
        )
        return items
    }

    // Maps the title column index to the sort type sent to the server.
    private fun mapSortType(pos: Int) {
        // Positions outside 0..14 leave sortType unchanged.
        when (pos) {
            0 -> sortType = 2
            1 -> sortType = 1
            2 -> sortType = 4
            3 -> sortType = 12
            4 -> sortType = 15
            5 -> sortType = 5
            6 -> sortType = 62
            7 -> sortType = 16
            8 -> sortType = 10
            9 -> sortType = 20
            10 -> sortType = 14
            11 -> sortType = 11
            12 -> sortType = 21
            13 -> sortType = 61
            14 -> sortType = 40
        }
    }

    private fun showLoadingAndReload(stateLayout: StateLayout) {
        stateLayout.showLoadingView()
        loadData()
    }

    /**
     * The landscape list gets the same market and plate code through intent extras.
     */
    private fun openLandscapeList(it: View) {
        val intent = Intent(mActivity, StockRankListLandActivity::class.java)
        intent.putExtra("market", market)
        intent.putExtra("platecode", getPlateCode())
        startActivity(intent)
    }

    private fun loadData() {
        // The first load starts at once. Later loads wait 200 ms after disposing a still-active
        // subscription, but if the old one was already disposed the delay drops back to 0.
        var delay: Long = if (subscription == null) 0 else 200
        subscription?.also {
            if (!it.isDisposed) {
                it.dispose()
            } else {
                delay = 0
            }
        }
        // Both flags are cleared before every load; showRoc is turned back on only for permission
        // 1 or below.
        adapter?.setShowRoc(false)
        adapter?.setHighlight(false)

        var permission =
            SingleManager.getUserInfo().getQuotePermission(market)
        val lastUpdateFrequency: Int = GlobalSettingManager.get().getRankPallFreq()
        val pageSize = pageSize
        var withOrderVolume = 0
        if (permission <= 1) {
            permission = 0
            adapter?.setShowRoc(true)
        }
        // The direction argument is 1 for descending and 0 for ascending; withOrderVolume stays 0.
        val stream = QuoteManager.buildMultipleRankStream(
            market,
            getPlateCode(),
            sortType,
            if (ascending.not()) 1 else 0,
            offset,
            pageSize,
            withOrderVolume,
            permission
        )
        // bindToLifecycle ends the stream with the fragment. observeOn runs the filters, the map
        // and the view updates on the main thread. A response reaches onItemsLoaded only after
        // checkSuccess, checkRankFrom and toItems in that order.
        subscription =
            QuoteModelHelper.getQuoteManager().beginWatchStream(stream, lastUpdateFrequency)
                .delaySubscription(delay, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).filter { obj: Any? ->
                    this.checkSuccess(obj)
                }.filter(
                    this::checkRankFrom
                ).map(
                    this::toItems
                ).subscribe(
                    this::onItemsLoaded,
                    this::onLoadError
                )
    }

    /**
     * The argument is the same list that toItems just stored in items, so the field is read
     * instead.
     */
    private fun onItemsLoaded(ignored: ArrayList<StockItem>) {
        adapter?.setData(offset, total, items)

        if (items.size > 0) {
            stateLayout?.showSuccessView()
        } else {
            stateLayout?.showEmptyView()
        }
    }

    /**
     * Drops responses for another window. For example, if offset has moved from 0 to 5, a late
     * response with from 0 is discarded. The empty view appears only when nothing has been loaded
     * yet.
     */
    private fun checkRankFrom(stream: MultipleRankStream): Boolean {
        if (stream.getSingleRankInfo() == null || stream.getSingleRank().from != offset) {
            if (items.size == 0) {
                stateLayout?.showEmptyView()
            }
            return false
        }
        return true
    }

    /**
     * If nothing is loaded, a failed response shows the timeout view when offline and the error
     * view otherwise. If rows are already loaded, they stay visible and a toast appears only when
     * offline.
     */
    private fun checkSuccess(o: Any?): Boolean {
        val stream = o as MultipleRankStream
        if (stream.isSuccessed.not()) {
            YXLog.e(TAG, stream.error.toString())
            if (items.size == 0) {
                if (NetUtil.isNetWorkConnected(mActivity).not()) {
                    stateLayout?.showTimeoutView()
                } else {
                    stateLayout?.showErrorView()
                }
            } else {
                if (NetUtil.isNetWorkConnected(mActivity).not()) {
                    Tip.showShortToastById(R.string.network_error)
                }
            }
            return false
        }
        return true
    }

    /**
     * Rows already shown stay visible; the toast appears in every case.
     */
    private fun onLoadError(t: Throwable) {
        if (items.size > 0) {
            stateLayout?.showSuccessView()
        } else {
            if (NetUtil.isNetWorkConnected(mActivity)) {
                stateLayout?.showErrorView()
            } else {
                stateLayout?.showTimeoutView()
            }
        }
        Tip.showShortToastById(R.string.network_error)
        YXLog.e(TAG, t.localizedMessage)
    }

    /**
     * orderType 2 means ascending, and any other value means descending.
     */
    private fun onSortChanged(pos: Int, orderType: Int) {
        mapSortType(pos)
        ascending = orderType == 2
        loadData()
    }


    /**
     * Missing arguments fall back to "hs" and true.
     */
    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_roc
    }

    override fun initBaseView(view: View) {

        titleContainer = view.findViewById(R.id.ll_container)
        titleContainer?.also {
            it.registerListener();
            it.setDoubleStatus(true)
            it.reSetChildState(1, 1)
            it.setChangeListener(
                this::onSortChanged
            )
        }
        stateLayout = view.findViewById(R.id.state_view)
        stateLayout?.also { it.setOnReloadListener { showLoadingAndReload(it) } }
        recyclerView = view.findViewById(R.id.recycler_view)
        adapter = RankByRocAdapter(mActivity)
        recyclerView?.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(mActivity)
            it.addOnScrollListener(scrollListener)
        }
        view.findViewById<View>(R.id.iv_switch).setOnClickListener(this::openLandscapeList)
        val title = view.findViewById<TextView>(R.id.title_name)
        titleContainer?.addExternalView(title)
        titleContainer?.registerListener()

        // Every UserInfo event reloads, because loadData reads the quote permission from user info
        // for both the request and the roc column; the observable is tied to this fragment's
        // lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserInfo>() {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    loadData()
                }
            })
    }

    /**
     * Hiding disposes the watch, so no updates arrive while hidden; showing starts a new one.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            loadData()
        } else {
            subscription?.dispose()
        }
    }

    // Shifts the loaded window by 5 rows when scrolling near its start or end.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Example with pageSize 30, offset 0 and total 100: scrolling down until the last visible
        // row is 25 gives 30 - 25 = 5, so offset becomes 5 and rows 5 to 34 are requested.
        // Scrolling up with offset 5 and the first visible row 8 gives 3, so offset returns to 0.
        // Lists of 30 rows or fewer never shift.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (total <= pageSize) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            var newOffset = offset
            val offsetEnd = offset + pageSize
            val visibleBegin = layoutManager.findFirstVisibleItemPosition()
            val visibleEnd = layoutManager.findLastVisibleItemPosition()
            if (newOffset > 0 && visibleBegin - newOffset <= 5 && dy < 0) {
                newOffset -= 5
            } else if (offsetEnd - visibleEnd <= 5 && dy > 0) {
                newOffset += 5
            }
            if (offset != newOffset) {
                offset = newOffset
                loadData()
            }
        }
    }

    /**
     * Markets other than the four listed give an empty plate code; subclasses may override this.
     */
    protected open fun getPlateCode(): String {
        return when (market) {
            "hs" -> "CONNECT_ALL"
            "sh" -> "SHHK_ALL"
            "sz" -> "SZHK_ALL"
            "hk" -> "HKCONNECT_ALL"
            else -> ""
        }
    }

    /**
     * Resets the window to the top before reloading, so the list and the requested rows both start
     * at row 0.
     */
    override fun refreshRank() {
        offset = 0
        recyclerView?.scrollToPosition(0)
        loadData()
    }

    /**
     * getBundleData reads these arguments back when the fragment is set up.
     */
    companion object {
        fun create(
            market: String,
            isNorth: Boolean
        ) = RankByRocFragment().apply {
            arguments = Bundle().apply {
                putString("market", market)
                putBoolean("isNorth", isNorth)
            }
        }
    }
}
