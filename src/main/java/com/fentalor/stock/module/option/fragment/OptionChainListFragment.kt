/*
 * The list style for one side of the chain, calls or puts, backed by OptionChainAdapter. The page
 * keeps the adapter told of the underlying's price on every quote update. Each chain answer
 * replaces the rows with the chosen side. On the first answer of a watch, the page scrolls to the
 * position findPositionByPrice gives for that price.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.view.View
import com.fentalor.stock.module.option.adapter.OptionChainAdapter
import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/**
 * The calls or the puts of the list style, one row a strike whose quote columns scroll sideways
 * together.
 */
class OptionChainListFragment : OptionChainPageFragment() {
    /**
     * lateinit because the adapter is built on this page's RecyclerView, which exists only once
     * onViewCreated runs; onChain must not be reached before that.
     */
    private lateinit var adapter: OptionChainAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created after super.onViewCreated, which has already set the linear
        // layout manager on the same RecyclerView.
        adapter = OptionChainAdapter(mViewBinding.recyclerView)
        mViewBinding.recyclerView.adapter = adapter
        // A null quote, or one without quote data, passes 0.0 as the price.
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner) { adapter.setUnderlyingPrice(it?.quote_data?.now ?: 0.0) }
    }

    override fun onChain(call: List<OptionChainData>, put: List<OptionChainData>, first: Boolean) {
        // Only the side chosen by isCall is kept; the other list of the answer is ignored.
        adapter.getItems().replaceAll(if (isCall) call else put)
        if (first) {
            mViewBinding.recyclerView.scrollToPosition(adapter.findPositionByPrice(viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0))
        }
    }

    companion object {
        fun newInstance(isCall: Boolean, modeActivity: Boolean, fromTrade: Int) =
            OptionChainListFragment().apply { arguments = pageArguments(modeActivity, fromTrade, isCall) }
    }
}
