/*
 * One side of the straddle style, either calls or puts, shown through OptionAdapter. The rows come
 * from the chain watch run by OptionChainPageFragment. The page's isCall argument decides two
 * things: the adapter gets mode 1 for calls or 2 for puts, and onChain keeps only that side of
 * each answer. On the first answer of a watch, the page scrolls to the row that findIndexByStrike
 * gives for the underlying's price.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.view.View
import com.fentalor.stock.module.option.adapter.OptionAdapter
import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/**
 * The calls or the puts of the straddle style, one card a strike; a card's quote cycles the order
 * of its values.
 */
class OptionChainCallPutFragment : OptionChainPageFragment() {
    /**
     * Lazy, so isCall is read from the arguments only after newInstance has set them.
     */
    private val adapter by lazy { OptionAdapter(mActivity, if (isCall) 1 else 2) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.recyclerView.adapter = adapter
    }

    override fun onChain(call: List<OptionChainData>, put: List<OptionChainData>, first: Boolean) {
        // Each answer replaces the whole list, so rows that are no longer in the chain disappear.
        adapter.getItems().replaceAll(if (isCall) call else put)
        if (first) {
            // If no quote is held yet, the price used is 0.0.
            mViewBinding.recyclerView.scrollToPosition(adapter.findIndexByStrike(viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0))
        }
    }

    companion object {
        fun newInstance(isCall: Boolean, modeActivity: Boolean, fromTrade: Int) =
            OptionChainCallPutFragment().apply { arguments = pageArguments(modeActivity, fromTrade, isCall) }
    }
}
