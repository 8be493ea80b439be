/*
 * Shows a mainland-market page that combines pull-to-refresh, three summary rows, a capital-flow
 * chart and a radio group that swaps ranking child fragments. When the page becomes visible or is
 * pulled to refresh, refreshData runs: it cancels pending requests held in disposables, loads the
 * summary into the rows and restarts the daily kline from offset 0. The chart's load-more then
 * pages on with requestKline, using the nextReqDay of the last response. klineResponse is the
 * shared paging cursor, and clearData resets it. Every request is bound to the fragment's destroy
 * event.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.bean.PlateQuote
import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse
import com.fentalor.stock.module.quote.api.response.ScmCapitalFlowsResponse
import com.fentalor.stock.module.quote.market.view.capital.CapitalFlowLayout
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.DateUtil
import event.RefreshEvent
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import observer.ResponseObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class CNSharesFragment : BaseFragment(), OnRefreshListener {
    private var rootView: View? = null
    private var timeTextView: TextView? = null
    var refreshLayout: SmartRefreshLayout? = null
        private set
    private var shareRadioGroup: RadioGroup? = null
    private val marketLoader = MarketLoader()
    /**
     * Holds every in-flight summary and kline subscription; clear() disposes them but keeps the
     * container usable, so later requests can still be added.
     */
    val disposables: CompositeDisposable = CompositeDisposable()
    private var shSharesView: View? = null
    private var aSharesView: View? = null
    private var szSharesView: View? = null
    var capitalFlowLayout: CapitalFlowLayout? = null
        private set
    /**
     * Last kline page received; its first entry's nextReqDay is the offset for the next page, and
     * null means the next request starts at offset 0.
     */
    var klineResponse: CapitalFlowKlineResponse? = null

    /**
     * Returning true keeps the inflated view, which onCreateView then reuses through rootView
     * instead of inflating again.
     */
    override fun keepContentView(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_market_stock_shares
    }

    override fun initBaseView(view: View) {
        rootView = view
        timeTextView = view.findViewById(R.id.time_tv)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshLayout?.setOnRefreshListener(this)

        //H股通
        shSharesView = view.findViewById(R.id.layout_h_shares)
        // The H and S rows relabel the change column and grey the ratio column that showSummary
        // fills; the A row only gets its name here.
        shSharesView?.run {
            val changeTextView = findViewById<TextView>(R.id.plate_item_change_tv)
            changeTextView?.let {
                it.text = ResUtils.getTopString(R.string.quota_rate)
                it.setTextColor(ResUtils.getTopColor(R.color.dark_second_text_color))
            }
            findViewById<TextView>(R.id.plate_item_name_tv)?.setText(R.string.sh_shares_all)
            val rocTextView = findViewById<TextView>(R.id.plate_item_roc_tv)
            rocTextView?.setTextColor(ResUtils.getTopColor(R.color.dark_second_text_color))
        }
        //A股通
        aSharesView = view.findViewById(R.id.layout_a_shares)
        aSharesView?.findViewById<TextView>(R.id.plate_item_name_tv)?.setText(R.string.a_gu_tong)

        //S股通
        szSharesView = view.findViewById(R.id.layout_s_shares)
        szSharesView?.run {
            val changeTextView = findViewById<TextView>(R.id.plate_item_change_tv)
            changeTextView?.let {
                it.text = ResUtils.getTopString(R.string.quota_rate)
                it.setTextColor(ResUtils.getTopColor(R.color.dark_second_text_color))
            }
            findViewById<TextView>(R.id.plate_item_name_tv)?.setText(R.string.sz_shares_all)
            val rocTextView = findViewById<TextView>(R.id.plate_item_roc_tv)
            rocTextView?.setTextColor(ResUtils.getTopColor(R.color.dark_second_text_color))
        }

        capitalFlowLayout = view.findViewById(R.id.layout_capital_flow)
        capitalFlowLayout?.setOnLoadMoreListener(object : CapitalFlowLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                // Paging stops once the HKSCHS series of the last page has fewer than 60 points,
                // the page size used in requestKline; for example, a page with 42 points ends
                // load-more.
                val dataList = klineResponse?.codeKlineList!!
                dataList.forEach {
                    if ("HKSCHS" == it.code && it.klineList.size < 60) {
                        // 没有更多数据，不再回调
                        return
                    }
                }
                requestKline()
            }
        })
        capitalFlowLayout?.setOnCrossCallBack(object :CapitalFlowLayout.OnCrossCallBack{
            override fun onCross(quote: PlateQuote?) {
                // While the chart reports a crossed quote, pull-to-refresh is disabled so dragging
                // over the chart does not start a refresh; a null quote re-enables it.
                refreshLayout?.let {
                    it.setEnableRefresh(quote == null)
                }
            }
        })
        shareRadioGroup = view.findViewById(R.id.rg_shares)
        shareRadioGroup?.setOnCheckedChangeListener { _, checkedId -> switchTab(checkedId) }
        // switchTab is called directly for the first button rather than by checking it, so the
        // checked-change listener is not involved in the initial tab.
        val defaultCheckedId = shareRadioGroup!!.getChildAt(0).id
        switchTab(defaultCheckedId)
    }

    /**
     * Returns the cached root view when one was kept from an earlier inflation, so the content is
     * not rebuilt.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = rootView
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState)
        }
        return view
    }

    /**
     * Empties the chart and drops the paging cursor; the subscriptions themselves end through
     * bindUntilEvent with DESTROY.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearData()
    }

    /**
     * Hides every child fragment, then shows the one tagged with the checked button's id, creating
     * and adding it under that tag on first selection; commitNowAllowingStateLoss applies this
     * synchronously, even after state is saved, so the next findFragmentByTag sees the tag.
     */
    private fun switchTab(checkedId: Int) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        childFragmentManager.fragments.forEach {
            fragmentTransaction.hide(it)
        }
        var showFragment = childFragmentManager.findFragmentByTag("$checkedId")
        if (showFragment == null || fragmentTransaction.show(showFragment) == null) {
            showFragment = createChildFragment(checkedId)
            if (showFragment != null) {
                fragmentTransaction.add(R.id.v_content, showFragment, "$checkedId")
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss()
    }

    /**
     * Maps each radio button to a ranking container for its market code; an unknown id yields
     * null, and switchTab then only hides the current fragments.
     */
    private fun createChildFragment(checkedId: Int): BaseFragment? {
        return when (checkedId) {
            R.id.rb_cn -> RankIndexContainerFragment.newInstance("hs", true)
            R.id.rb_sh -> RankIndexContainerFragment.newInstance("sh", true)
            R.id.rb_sz -> RankIndexContainerFragment.newInstance("sz", true)
            else -> null
        }
    }


    /**
     * A hidden page cancels its pending requests, and becoming visible reloads the summary and the
     * chart from scratch.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            refreshData()
        } else {
            clearDisposables()
        }
    }

    /**
     * Besides reloading this page, posts a RefreshEvent on the shared Rx bus for any subscriber
     * listening for it.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
        SingleManager.getRxBus().post(RefreshEvent())
    }

    /**
     * Resetting klineResponse makes the next requestKline start at offset 0.
     */
    private fun clearData() {
        capitalFlowLayout?.clear()
        klineResponse = null
    }

    private fun refreshData() {
        // Pending summary and kline requests are cancelled first, so a disposed observer gets no
        // late onNext that could overwrite the new data.
        clearDisposables()
        marketLoader.queryScmCapitalFlow(true)
            .compose(bindUntilEvent<BaseResponse<*>>(LifecycleEvent.DESTROY))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onError(e: Throwable) {
                    // The refresh header is closed on failure too, otherwise it would stay open.
                    refreshLayout?.finishRefresh()
                }

                override fun onNext(it: BaseResponse<*>) {
                    refreshLayout?.finishRefresh()
                    // The refresh ends whether or not the response succeeds; only a success
                    // updates the rows, otherwise the server's message is shown.
                    if (it.isSuccess) {
                        showSummary(it.data as ScmCapitalFlowsResponse)
                    } else {
                        Tip.showErrorMessage(it.msg)
                    }

                }
            })
        // clearData runs after the summary request is subscribed and before requestKline, so the
        // kline restarts at offset 0 with an empty chart.
        clearData()
        requestKline()
    }

    private fun requestKline() {
        val request = CapitalFlowKlineRequest().apply {
            ktype = "day"
            // Only the first code's nextReqDay drives paging, so all five series advance by one
            // shared cursor.
            val last = klineResponse?.codeKlineList?.get(0)
            offset = last?.nextReqDay ?: 0L
            // This count is the threshold that onLoadMore compares against; changing one without
            // the other breaks end-of-data detection.
            count = 60
            codeList = listOf("HKSCHS", "HKSCSH", "HKSCSZ", "000001", "399001")
        }
        marketLoader.queryCapitalFlowKline(request)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                // Failures are ignored: the chart keeps what it had and klineResponse stays
                // unchanged, so a later load-more requests the same offset again.
                override fun onError(e: Throwable) {

                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(t: BaseResponse<*>) {
                    if (t.isSuccess && t.data != null) {
                        // The layout receives each page as it arrives, and the response becomes
                        // the new paging cursor; an unsuccessful or empty response leaves both as
                        // they were.
                        capitalFlowLayout?.setData(t.data as CapitalFlowKlineResponse)
                        klineResponse = t.data as CapitalFlowKlineResponse?
                    }
                }
            })
    }

    private fun clearDisposables(): Unit? {
        return disposables.clear()
    }

    private fun showSummary(data: ScmCapitalFlowsResponse) {
        timeTextView?.let {
            val text = ResUtils.getTopString(R.string.update_date)
            // The server time is parsed with the pattern yyyyMMddHHmmssSSS, cut to a yyyy-MM-dd
            // date and inserted into the update_date format string.
            it.text = String.format(text, DateUtil.changeDateFormat(data.time, "yyyyMMddHHmmssSSS", "yyyy-MM-dd"))
        }
        // Each row's amount text comes from a preformatted field, while its colour comes from
        // getTextColor applied to getValue of the raw amount; the A row shows no ratio.
        aSharesView?.let {
            val inflow = data.getValue(data.totalAmount)
            val amountTextView = it.findViewById<TextView>(R.id.plate_item_price_tv)
            amountTextView?.let { textView ->
                textView.text = data.totalAmount_2
                textView.setTextColor(data.getTextColor(inflow))
            }
        }

        // The H and S rows follow the same pattern and also fill the ratio column prepared in
        // initBaseView.
        shSharesView?.let {
            val shInflow = data.getValue(data.shAmount)
            val shAmountTextView = it.findViewById<TextView>(R.id.plate_item_price_tv)
            shAmountTextView?.let { textView ->
                textView.text = data.sHAmount
                textView.setTextColor(data.getTextColor(shInflow))
            }
            val shRocTextView = it.findViewById<TextView>(R.id.plate_item_roc_tv)
            shRocTextView?.let { textView ->
                textView.text = data.sHRatio
            }

        }

        szSharesView?.let {
            val szInflow = data.getValue(data.szAmount)
            val szAmountTextView = it.findViewById<TextView>(R.id.plate_item_price_tv)
            szAmountTextView?.let { textView ->
                textView.text = data.sZAmount
                textView.setTextColor(data.getTextColor(szInflow))
            }
            val szRocTextView = it.findViewById<TextView>(R.id.plate_item_roc_tv)
            szRocTextView?.let { textView ->
                textView.text = data.sZRatio
            }
        }
    }
}
