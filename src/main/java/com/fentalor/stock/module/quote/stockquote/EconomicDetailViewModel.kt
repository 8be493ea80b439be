/*
 * Holds the state of a screen showing one broker's daily holding of a stock, loaded a page at a
 * time, together with the stock's live quote. initData must run first, because it sets the stock
 * and the broker list that the other methods read. loadHistory fetches pages through
 * NewsHttpLoader into holdList and moves lastTime back to each page's last day. It reports
 * progress through loadState and the raw page through historyData. switchEconomic only moves
 * currentIndex, so the caller must reload the history itself. onCleared drops both subscriptions.
 */
package com.fentalor.stock.module.quote.stockquote

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicListResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * One broker's holding of a stock over time, paged by day, with the stock's live quote; the
 * brokers of the list can be stepped through.
 */
class EconomicDetailViewModel : ViewModel() {
    private val loader = NewsHttpLoader()
    /**
     * Set only by initData. getStock and subscribeQuote throw before then, while loadHistory
     * returns state 3 first because the broker list is still empty.
     */
    private lateinit var stock: Stock
    private val economicList = ArrayList<EconomicListResponse.Economic>()
    /**
     * Index into economicList. It stays 0 when the list is empty, so getCurrentEconomic needs at
     * least one broker.
     */
    private var currentIndex = 0
    private val quoteInfoLiveData = MutableLiveData<QuoteInfo>()
    private val historyData = MutableLiveData<EconomicHistoryResponse>()

    /** 0 loading, 1 success, 2 error, 3 empty. */
    private val loadState = MutableLiveData<Int>()
    private val holdList = ArrayList<EconomicHistoryResponse.HoldBean>()

    /** The oldest day held (yyyyMMdd), the next page comes before it; 0 for the newest page. */
    private var lastTime = 0L
    /**
     * The server's update time from the last page that loaded, or 0 until one arrives.
     */
    private var updateTime = 0L
    private var quoteDisposable: Disposable? = null
    private var historyDisposable: Disposable? = null

    fun initData(stock: Stock, index: Int, list: MutableList<Parcelable>) {
        this.stock = stock
        economicList.clear()
        list.filterIsInstance<EconomicListResponse.Economic>().forEach { economicList.add(it) }
        // Items of other types are dropped, and the index is clamped to the list. For example, 5
        // with 3 brokers gives 2, and -1 gives 0.
        currentIndex = index.coerceIn(0, maxOf(0, economicList.size - 1))
    }

    fun getStock(): Stock = stock

    fun getEconomicList(): List<EconomicListResponse.Economic> = economicList

    fun getCurrentIndex(): Int = currentIndex

    fun getCurrentEconomic(): EconomicListResponse.Economic = economicList[currentIndex]

    /** Moves to the next (or previous) broker; false when there is none. */
    fun switchEconomic(next: Boolean): Boolean {
        // Example: with 3 brokers at index 2, next asks for 3, which fails the bound; the index is
        // kept and false is returned.
        val index = if (next) currentIndex + 1 else currentIndex - 1
        if (index < 0 || index >= economicList.size) {
            return false
        }
        currentIndex = index
        return true
    }

    fun setLastTime(time: Long) {
        lastTime = time
    }

    fun getUpdateTime(): Long = updateTime

    fun getHoldList(): List<EconomicHistoryResponse.HoldBean> = holdList

    fun getQuoteInfoLiveData(): MutableLiveData<QuoteInfo> = quoteInfoLiveData

    fun getHistoryData(): MutableLiveData<EconomicHistoryResponse> = historyData

    fun getLoadState(): MutableLiveData<Int> = loadState

    /** Loads the newest page (append false, the list starting over) or the page before the held days. */
    fun loadHistory(append: Boolean) {
        if (economicList.isEmpty()) {
            loadState.value = 3
            return
        }
        // A page still in flight is dropped, so its answer cannot land in holdList after this
        // request starts.
        historyDisposable?.dispose()
        if (!append) {
            lastTime = 0L
        }
        val brokerCode = getCurrentEconomic().getBrokerCode()
        loadState.value = 0
        historyDisposable = loader.getEconomicHistory(stock.market, stock.code, brokerCode, lastTime, PAGE_SIZE)
            .subscribe({ response ->
                val data = response.data
                // On failure holdList and lastTime are left as they were, so the screen keeps the
                // days already shown.
                if (!response.isSuccess || data == null) {
                    loadState.value = 2
                    return@subscribe
                }
                if (!append) {
                    holdList.clear()
                }
                // A null list counts as an empty page. On append, an empty page leaves lastTime
                // unchanged and the state goes to 1, because earlier days are still held.
                val days = data.list.orEmpty()
                holdList.addAll(days)
                // The next append asks for the days before this one, so pages join up with no
                // overlap.
                days.lastOrNull()?.let { lastTime = it.date.toLong() }
                updateTime = data.updateTime
                historyData.value = data
                // State 3 is reached only when no days are held at all, which is possible only
                // when a fresh load returns nothing.
                loadState.value = if (holdList.isEmpty()) 3 else 1
            }, { e ->
                YXLog.e("EconomicDetailViewModel", e)
                loadState.value = 2
            })
    }

    /** Follows the stock's live quote. */
    fun subscribeQuote() {
        // Any earlier stream is dropped first, so repeated calls keep one quote subscription.
        unsubscribeQuote()
        quoteDisposable = QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildRealtimeStream(stock, 1, 0))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stream ->
                stream.getInfos()?.firstOrNull()?.let { quoteInfoLiveData.value = it }
            }, { e -> YXLog.e("EconomicDetailViewModel", e) })
    }

    fun unsubscribeQuote() {
        quoteDisposable?.dispose()
        quoteDisposable = null
    }

    /** Drops a page still loading; the screen then offers to load again. */
    fun stopRefresh() {
        // An error is reported only for a request that was still running while the state read
        // loading, so a page that already finished keeps its state.
        val loading = historyDisposable?.isDisposed == false
        historyDisposable?.dispose()
        if (loading && loadState.value == 0) {
            loadState.value = 2
        }
    }

    override fun onCleared() {
        unsubscribeQuote()
        historyDisposable?.dispose()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
