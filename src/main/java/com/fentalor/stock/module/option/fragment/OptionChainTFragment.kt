/*
 * The straddle page. OptionChainAllListAdapter holds one OptionChainItem per strike, pairing the
 * call and the put found at the same index of an answer. OptionAllDecoration draws over that same
 * sorted list using the latest quote. Each quote update passes the price to both and rebinds every
 * row with the quote as payload. A click on a row's call or put half opens that option's detail
 * page.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.view.View
import com.fentalor.stock.module.option.OptionAllDecoration
import com.fentalor.stock.module.option.adapter.OptionChainAllListAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import optionchain.OptionChainItem

/**
 * The straddle: each strike with its call on the left and its put on the right, the underlying's
 * price drawn between the strikes it lies between.
 */
class OptionChainTFragment : OptionChainPageFragment() {
    /**
     * Created with the fragment, so the lazy decoration and the click listeners all work on this
     * one adapter's sorted list.
     */
    private val adapter = OptionChainAllListAdapter()
    private val decoration by lazy { OptionAllDecoration(adapter.getSortedList()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener gets a row position and opens the call or the put stored in that row.
        adapter.setOnItemClickListeners({ open(adapter.getSortedList()[it].call) }, { open(adapter.getSortedList()[it].put) })
        mViewBinding.recyclerView.adapter = adapter
        mViewBinding.recyclerView.addItemDecoration(decoration)
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner) {
            decoration.setQuoteInfo(it)
            adapter.setCurrentPrice(it?.quote_data?.now ?: 0.0)
            // Passing the quote as the payload rebinds every row with that quote.
            adapter.notifyItemRangeChanged(0, adapter.itemCount, it)
        }
    }

    private fun open(option: OptionChainData) {
        // If newStock gives null for the option's market and code, nothing opens.
        Stock.newStock(option.market, option.code)?.let { StockDetailActivity.startActivity(mActivity, it) }
    }

    override fun onChain(call: List<OptionChainData>, put: List<OptionChainData>, first: Boolean) {
        // Calls and puts are paired by position, so put must have an entry for every index of
        // call. For example, call[2] and put[2] form the third item, with the call's strike.
        adapter.getSortedList().replaceAll(call.mapIndexed { i, c -> OptionChainItem(c, put[i], c.strikePrice) })
        if (first) {
            // On the first answer, the list scrolls to the position findPricePosition gives for
            // the current price, or for 0.0 when no quote is held.
            mViewBinding.recyclerView.scrollToPosition(adapter.findPricePosition(viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0))
        }
    }

    companion object {
        fun newInstance(modeActivity: Boolean, fromTrade: Int) =
            OptionChainTFragment().apply { arguments = pageArguments(modeActivity, fromTrade) }
    }
}
