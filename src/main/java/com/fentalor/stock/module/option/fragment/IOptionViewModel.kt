package com.fentalor.stock.module.option.fragment

import androidx.lifecycle.MutableLiveData
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

/**
 * What the option chain pages share with their host: the underlying, its quote, the maturity date
 * picked and the chain settings.
 */
interface IOptionViewModel {
    /** 0 straddle, 1 list. */
    val optionChainStyle: MutableLiveData<Int>

    /** Strikes shown around the price; 0 all. */
    val optionChainLen: MutableLiveData<Int>

    /** Whether the chain's tabs show (an embedded chain hides them). */
    val marginBottom: MutableLiveData<Boolean>
    val maturityDateLiveData: MutableLiveData<Long>
    val maturityPeriodTypeLiveData: MutableLiveData<Int>
    val optionRelatedStock: MutableLiveData<Stock>
    val optionRelatedQuote: MutableLiveData<QuoteInfo>
}
