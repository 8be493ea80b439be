/*
 * Shows the parent StockDetailFragment's stock as a K-line chart loaded once from the quote HTTP
 * loader. Two buttons switch the indicator under the candles between MACD and ARBR. The ARBR
 * settings entry is visible only while ARBR is selected; it starts from the stored KLineSettings
 * choice and opens ArbrTechSettingsActivity. onResume redraws the charts, so settings changed
 * there show on return.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.content.Intent
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.ArbrTechSettingsActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.view.kline_chart.KLineNode
import com.fentalor.stock.module.quote.view.kline_chart.KLineView
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kline.settings.KLineSettings

/**
 * The K-line tab of the stock detail page: the daily K-line with its indicators; the indicator row
 * switches the one under the candles.
 */
class KLineFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_stock_kline

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        val root = view ?: return
        // Without a StockDetailFragment parent that holds a stock, nothing is set up, not even the
        // indicator buttons.
        val stock = (parentFragment as? StockDetailFragment)?.getStockViewModel()?.stock ?: return
        val klineView = root.findViewById<KLineView>(R.id.kline_view)
        val settings = root.findViewById<View>(R.id.kline_tech_settings)
        val showTech = { type: String ->
            klineView.setTechChartType(type)
            // Of the indicators shown here only ARBR keeps settings of its own.
            settings.visibility = if (type == "arbr") View.VISIBLE else View.GONE
        }
        root.findViewById<View>(R.id.kline_tech_macd).setOnClickListener { showTech("macd") }
        root.findViewById<View>(R.id.kline_tech_arbr).setOnClickListener { showTech("arbr") }
        // Before any button is tapped, visibility follows the stored indicator choice.
        settings.visibility = if (KLineSettings.getKLine().techChartType == "arbr") View.VISIBLE else View.GONE
        settings.setOnClickListener {
            startActivity(Intent(requireContext(), ArbrTechSettingsActivity::class.java).putExtra("key_tech_type", "arbr"))
        }
        // The request lives until the view is destroyed, so a late reply cannot reach a discarded
        // KLineView. Results are delivered on the main thread because they touch views.
        QuoteModelHelper.getQuoteHttpLoader()
            .queryKLineDatas(stock, "7", "0", "1", "120", SingleManager.getUserInfo().getQuotePermission(stock.market))
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val bars = response.data?.toKLineDatas() ?: return@subscribe
                // Each bar is wrapped in a KLineNode; a response without data leaves the chart
                // unchanged.
                klineView.setData(stock, bars.map { KLineNode(it) })
            }, { e -> YXLog.e(TAG, e) })
    }

    override fun onResume() {
        super.onResume()
        // The indicator settings may have changed while another page was on top.
        view?.findViewById<KLineView>(R.id.kline_view)?.refreshCharts()
    }
}
