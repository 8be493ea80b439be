package com.fentalor.stock.module.quote.stockquote.tickanddeal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The tick-and-deal page's state: the stock's deal statistics by price and by exchange, and the
 * price the rows are coloured against.
 */
class TickDealViewModel : ViewModel() {
    val priceData = MutableLiveData<DealStaticsData>()
    val exchangeData = MutableLiveData<DealStaticsExchangeData>()
    private val disposables = CompositeDisposable()
    private var previousClose = 0.0

    /** Loads both statistics of the stock; the previous close is the reference price. */
    fun load(stock: Stock, previousClose: Double) {
        this.previousClose = previousClose
        val loader = QuoteModelHelper.getQuoteHttpLoader()
        disposables.add(loader.queryDealStatics(stock).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ priceData.value = it.data }, { YXLog.e("TickDeal", it) }))
        disposables.add(loader.queryDealStaticsExchange(stock).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ exchangeData.value = it.data }, { YXLog.e("TickDeal", it) }))
    }

    fun referencePrice(): Double = previousClose

    override fun onCleared() {
        disposables.clear()
    }
}
