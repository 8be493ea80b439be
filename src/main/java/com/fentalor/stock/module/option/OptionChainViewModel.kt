/*
 * A ViewModel implementing IOptionViewModel with one MutableLiveData per piece of chain state,
 * each empty until something sets it. OptionChainActivity sets the stock, the latest quote and the
 * strike count; it holds no logic of its own.
 */
package com.fentalor.stock.module.option

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.option.fragment.IOptionViewModel
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

class OptionChainViewModel : ViewModel(), IOptionViewModel {
    override val optionChainStyle = MutableLiveData<Int>()
    override val optionChainLen = MutableLiveData<Int>()
    override val marginBottom = MutableLiveData<Boolean>()
    override val maturityDateLiveData = MutableLiveData<Long>()
    override val maturityPeriodTypeLiveData = MutableLiveData<Int>()
    override val optionRelatedStock = MutableLiveData<Stock>()
    override val optionRelatedQuote = MutableLiveData<QuoteInfo>()
}
