/*
 * Holds typed references to the views of the portrait stock quote screen, found under the root
 * view passed in at construction. The chart, order book, stall guide and account guide views are
 * looked up once in the constructor and are non-null, so construction fails if any of those ids is
 * missing from the hierarchy. The scroll view is looked up the same way but is nullable. Every
 * other view and ViewStub field starts as null and is never set by this class, so it stays null
 * until a caller assigns it.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.view.View
import android.view.ViewStub

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.optional.views.AccountGuideView
import com.fentalor.stock.module.quote.stockquote.port.CrossSuspendPortLayout
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.stockquote.views.StallGuideView
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView
import com.fentalor.stock.module.quote.view.stockdetail.GreyProgressView
import com.fentalor.stock.module.quote.view.stockdetail.IpoProgressView
import com.fentalor.stock.module.quote.view.stockdetail.StockCasView
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraTipView
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView

class StockQuotePortViews(private val rootView: View) {

    val stockChartView: StockChartView = rootView.findViewById(R.id.stock_chart_view)

    val stockPankouView: StockPankouView = rootView.findViewById(R.id.stock_pankou_view)


    val stallGuideView: StallGuideView = rootView.findViewById(R.id.arca_guide)

    val accountGuideView: AccountGuideView = rootView.findViewById(R.id.v_account_guide)

    var crossSuspendPortLayout: CrossSuspendPortLayout? = null

    var extraView: View? = null

    var noticeView: View? = null

    /**
     * Nullable, so a layout without this id yields null here rather than failing construction like
     * the fields above.
     */
    var observableScrollView: ObservableScrollView? = rootView.findViewById(R.id.nested_scroll_view)

    var deepLayout: DeepLayout? = null

    var stockDealView: StockDealView? = null

    var stockCasView: StockCasView? = null

    var stockExtraTipView: StockExtraTipView? = null

    var brokerView : BrokerView? = null

    var greyProgressView: GreyProgressView? = null

    var ipoProgressView: IpoProgressView? = null

    /**
     * A ViewStub can be inflated only once and is removed from its parent when inflated, so a stub
     * reference here is only useful until that call.
     */
    var chartStub: ViewStub? = null

    var dealStub: ViewStub? = null

    var tradeStub: ViewStub? = null

    var guideStub: ViewStub? = null

    var depthStub: ViewStub? = null

    var pankouStub: ViewStub? = null

    var ticksStub: ViewStub? = null

    var greyStub: ViewStub? = null

    var extraStub: ViewStub? = null

    var ipoStub: ViewStub? = null

    var cashStub: ViewStub? = null

}
