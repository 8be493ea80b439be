package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.secu.SecuID
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The state of one stock's detail page, shared by the page, its title and its bottom bar.
 */
class StockDetailViewModel : ViewModel() {
    @JvmField
    var stock: Stock? = null

    /** The stock whose notice the page shows. */
    var tempStock: Stock? = null

    /** The stock's id, read by the tab pages. */
    @JvmField
    var secuId: SecuID? = null

    private val quoteInfoLiveData = MutableLiveData<QuoteInfo>()

    /** A warrant's or CBBC's underlying's quote. */
    private val relatedQuoteLiveData = MutableLiveData<QuoteInfo>()

    /** A warrant's or CBBC's terms. */
    private val warrantLiveData = MutableLiveData<WarrantStock>()
    private var warrantLoad: Disposable? = null

    /** True while the stock trades on the grey market (before listing). */
    private val greyMarketData = MutableLiveData<Boolean>()

    fun getQuoteInfoLiveData(): MutableLiveData<QuoteInfo> = quoteInfoLiveData

    fun getRelatedQuoteLiveData(): MutableLiveData<QuoteInfo> = relatedQuoteLiveData

    fun getWarrantLiveData(): MutableLiveData<WarrantStock> = warrantLiveData

    fun getGreyMarketData(): MutableLiveData<Boolean> = greyMarketData

    /**
     * Takes the stock's latest quote. A derivative's quote carries its underlying's quote; its terms
     * load once (again after a failure).
     */
    fun setQuote(info: QuoteInfo) {
        quoteInfoLiveData.value = info
        val related = info.getQuote_data()?.getWarrantData()?.getRelative_stock_data() ?: return
        relatedQuoteLiveData.value = related
        val id = info.getStock() ?: return
        if (warrantLoad == null) {
            warrantLoad = WarrantLoader().getWarrantTerms(id.market, id.code).subscribe({ response ->
                if (response.isSuccess) warrantLiveData.value = response.data else warrantLoad = null
            }, { warrantLoad = null })
        }
    }

    override fun onCleared() {
        warrantLoad?.dispose()
    }

    /** The state of the pager the page sits in (0 settled); the analysis tab's broker list reloads on 0. */
    private val viewPagerState = MutableLiveData<Int>()

    /** The quote level of the stock; the analysis tab looks again at its broker section when it changes. */
    private val levelLiveData = MutableLiveData<Int>()

    /** The stock's chip score; nothing loads one, so it never holds a value. */
    private val scoreLiveData = MutableLiveData<Any>()

    fun getViewPagerState(): MutableLiveData<Int> = viewPagerState

    fun getLevelLiveData(): MutableLiveData<Int> = levelLiveData

    fun getScoreLiveData(): MutableLiveData<Any> = scoreLiveData

    /** No chip request is ever started (nothing inflates the chip section), so none is held to drop. */
    fun disposeChip() {
    }
}
