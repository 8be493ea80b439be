/*
 * Loads K-line data for every stock passed in, with all requests running at once through merge.
 * When the merge completes, the screen hands MultiKlineView the series keyed by each stock's
 * position in the list. Each request ends quietly on error, so one failed stock does not keep the
 * others from being drawn.
 */
package com.fentalor.stock.module.quote

import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.view.MultiKlineView
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.RxSchedulers
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.conduct.http.api.response.KLineResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData
import io.reactivex.rxjava3.core.Observable

/** The picked stocks' daily K-lines drawn together on the whole screen. */
class MultiKlineActivity : BaseActivity() {

    companion object {
        /**
         * JvmStatic lets Java callers use MultiKlineActivity.start directly.
         */
        @JvmStatic
        fun start(context: Context, stocks: ArrayList<Stock>) {
            context.startActivity(Intent(context, MultiKlineActivity::class.java).putParcelableArrayListExtra("key_stocks", stocks))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_multi_kline

    override fun initBaseView() {
        // A missing extra gives an empty list; merging no requests completes at once, and the view
        // gets an empty map.
        val stocks = intent.getParcelableArrayListExtra<Stock>("key_stocks").orEmpty()
        val klines = mutableMapOf<Int, List<KLineData>>()
        // Each stock is requested with its market's quote permission. onErrorComplete turns a
        // failure into completion, so merge still reaches onComplete.
        Observable.merge(stocks.map { stock ->
            QuoteModelHelper.getQuoteHttpLoader().queryKLineDatas(stock, "7", "0", "1", "220",
                SingleManager.getUserInfo().getQuotePermission(stock.market)).onErrorComplete()
        }).compose(RxSchedulers.io_main())
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<QuoteHttpResponse<KLineResponse>>() {
                override fun onNext(t: QuoteHttpResponse<KLineResponse>) {
                    val data = t.data ?: return
                    // Answers can come back in any order, so each is matched to its stock by code
                    // and market. An answer that matches no stock is stored under -1.
                    val index = stocks.indexOfFirst { it.code == data.code && it.market == data.market }
                    // A missing series is stored as an empty list; the results are written on the
                    // main thread by io_main.
                    klines[index] = data.toKLineDatas().orEmpty()
                }

                override fun onComplete() {
                    // The view is set once, after every request has ended. Stocks whose request
                    // failed have no entry in the map.
                    findViewById<MultiKlineView>(R.id.multi_kline_view).setKLineNode(klines, stocks)
                }
            })
    }
}
