package com.fentalor.stock.module.quote.stockquote

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.port.fragment.AProfileFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.InlineProfileFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.AnalyzeFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.KLineFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.NewsFragment
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealActivity
import com.fentalor.stock.module.quote.stockquote.port.fragment.ProfileFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.QuotePortFragment
import com.fentalor.stock.module.quote.stockquote.port.fragment.StockNoticeFragment
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseFragment
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import formatter.QuoteFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * One stock of the detail page (arguments KEY_MARKET, KEY_CODE): its live quote. Its view model
 * is shared with the activity's title and bottom bar.
 */
class StockDetailFragment : BaseFragment() {
    private var viewModel: StockDetailViewModel? = null

    /** The latest quote of the stock, or null before the first one. */
    val quoteInfo: QuoteInfo?
        get() = viewModel?.getQuoteInfoLiveData()?.value

    override fun getLayoutId(): Int = R.layout.fragment_stock_detail

    override fun getBundleData() {
        super.getBundleData()
        val args = arguments ?: return
        val stock = Stock.newStock(args.getString("KEY_MARKET"), args.getString("KEY_CODE"))
        // The stock is set before any child page asks the view model for it.
        viewModel = ViewModelProvider(this).get(StockDetailViewModel::class.java).also {
            it.stock = stock
            it.tempStock = stock
            it.secuId = stock
            it.getGreyMarketData().value = stock?.isGrey_flag == true
        }
    }

    fun getStockViewModel(): StockDetailViewModel? = viewModel

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        val root = view ?: return
        val stock = viewModel?.stock ?: return
        root.findViewById<TextView>(R.id.stock_detail_name).text = stock.getName() ?: stock.code
        root.findViewById<TextView>(R.id.stock_detail_code).text = stock.market.uppercase() + " " + stock.code
        viewModel?.getQuoteInfoLiveData()?.observe(viewLifecycleOwner) { info -> showQuote(root, info) }
        (activity as? StockDetailActivity)?.setBottomViewVisibility(true)
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildRealtimeStream(stock, 1, 0))
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stream ->
                stream.getInfos()?.firstOrNull()?.let { viewModel?.setQuote(it) }
            }, { e -> YXLog.e(TAG, e) })
        root.findViewById<View>(R.id.stock_detail_deals).setOnClickListener {
            TickDealActivity.start(requireContext(), stock, quoteInfo?.getQuote_data()?.pclose ?: 0.0)
        }
        // The tab pages below the quote; they find this page's view model through their parent.
        // HK, US and A-share stocks also have the company profile and finance.
        val tabs = root.findViewById<RadioGroup>(R.id.stock_tab_group)
        root.findViewById<View>(R.id.stock_tab_profile).visibility =
            if (stock.isHKStock() || stock.isUSStock() || stock.isHSStock()) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.stock_tab_finance).visibility = root.findViewById<View>(R.id.stock_tab_profile).visibility
        // The analysis tab, for the stocks with one of its sections.
        root.findViewById<View>(R.id.stock_tab_analyze).visibility =
            if (quoteutil.StockTypeChecker.supportsValuation(stock)) View.VISIBLE else View.GONE
        tabs.setOnCheckedChangeListener { _, checkedId ->
            val page = when (checkedId) {
                R.id.stock_tab_profile -> when {
                    stock.isHSStock() -> AProfileFragment()
                    isDerivative(quoteInfo) -> InlineProfileFragment()
                    else -> ProfileFragment()
                }
                R.id.stock_tab_notice -> StockNoticeFragment()
                R.id.stock_tab_finance -> FinanceFragment()
                R.id.stock_tab_analyze -> AnalyzeFragment()
                R.id.stock_tab_kline -> KLineFragment()
                R.id.stock_tab_quote -> QuotePortFragment()
                else -> NewsFragment()
            }
            childFragmentManager.beginTransaction().replace(R.id.stock_tab_container, page).commit()
        }
        if (childFragmentManager.findFragmentById(R.id.stock_tab_container) == null) {
            tabs.check(R.id.stock_tab_news)
        }
    }

    /** A warrant or CBBC, whose profile is its terms; its quote tells. */
    private fun isDerivative(info: QuoteInfo?): Boolean =
        info?.getStock()?.let { it.isHKWarrant() || it.isHKCbbc() } == true

    private fun showQuote(root: View, info: QuoteInfo?) {
        if (isDerivative(info) && childFragmentManager.findFragmentById(R.id.stock_tab_container) is ProfileFragment) {
            childFragmentManager.beginTransaction().replace(R.id.stock_tab_container, InlineProfileFragment()).commit()
        }
        // The stock is built of market and code; its name comes with the quote.
        info?.getStock()?.getName()?.let { name ->
            viewModel?.stock?.name = name
            root.findViewById<TextView>(R.id.stock_detail_name).text = name
        }
        val color = QuoteFormatter.getRocColor(info)
        root.findViewById<TextView>(R.id.stock_detail_price).apply {
            text = QuoteFormatter.formatPrice(info)
            setTextColor(color)
        }
        root.findViewById<TextView>(R.id.stock_detail_change).apply {
            text = QuoteFormatter.formatChange(info) + "  " + QuoteFormatter.formatRoc(info)
            setTextColor(color)
        }
    }

    /** The page turns to landscape by itself unless the user closed that notice. */
    fun canAutoRotate(): Boolean = StockDetailActivity.isRotationAllowed()

    /** 2 for a stock trading on the grey market, 1 otherwise. */
    fun getGreyType(): Int = if (viewModel?.stock?.isGrey_flag == true) 2 else 1

    /** The page has no inner state to go back through. */
    fun handleBackPressed(): Boolean = false
}
