/*
 * Builds the portrait quote tab from the parent StockDetailFragment's view model. Each live quote
 * update refreshes the order book and then fetches the timeline for the chart. The two guide views
 * are set only once. The stall guide shows only for US stocks, and the account guide only when no
 * fund account is bound.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * The quote tab of the stock detail page, in portrait: the day's time-share chart and the order
 * book, following the page's live quote, with the US order book note and the account note.
 */
class QuotePortFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_stock_quote_port

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        val root = view ?: return
        // Returns with nothing shown when the tab is not hosted by a StockDetailFragment or the
        // view model has no stock.
        val viewModel = (parentFragment as? StockDetailFragment)?.getStockViewModel() ?: return
        val stock = viewModel.stock ?: return
        val views = StockQuotePortViews(root)
        views.stallGuideView.visibility = if (stock.isUSStock()) View.VISIBLE else View.GONE
        views.accountGuideView.visibility =
            if (SingleManager.getUserInfo().isHasBindFundAccount()) View.GONE else View.VISIBLE
        viewModel.getQuoteInfoLiveData().observe(viewLifecycleOwner) { info ->
            views.stockPankouView.setQuote(info)
            // A new timeline request is made for each quote update. Every request is disposed when
            // the view is destroyed.
            QuoteModelHelper.getQuoteHttpLoader().getApi().timeline(stock.id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val line = response.data?.get(stock.id) ?: return@subscribe
                    // The chart's baseline is the quote's previous close. It falls back to the
                    // price of the timeline's first point when the quote or its data is missing.
                    views.stockChartView.setLine(line, info?.getQuote_data()?.pclose ?: line.first().price)
                }, { e -> YXLog.e(TAG, e) })
        }
    }
}
