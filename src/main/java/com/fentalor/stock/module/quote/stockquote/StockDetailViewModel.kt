package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.secu.SecuID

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

    /** True while the stock trades on the grey market (before listing). */
    private val greyMarketData = MutableLiveData<Boolean>()

    fun getQuoteInfoLiveData(): MutableLiveData<QuoteInfo> = quoteInfoLiveData

    fun getGreyMarketData(): MutableLiveData<Boolean> = greyMarketData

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
