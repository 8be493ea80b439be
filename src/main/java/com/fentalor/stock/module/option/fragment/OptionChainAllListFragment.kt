/*
 * Shows an option chain as rows that pair the call and the put at one strike, filled by a one-shot
 * stream request and then kept live by a watch stream over the visible rows. The view model's
 * maturity date, chain length and quote LiveData each trigger a reload. dataSubscription holds the
 * one-shot load and watchSubscription holds the live watch. Each full load cancels both, and
 * hiding the fragment cancels both. pageMode is 2 whenever pageCount is non-zero, which changes
 * what price and row count are sent to QuoteManager.buildOptionChainStream; otherwise it is 0.
 */
package com.fentalor.stock.module.option.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainListBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionAllDecoration
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.adapter.OptionChainAllListAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.DensityUtil
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.rx.MaybeNextObserver
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import optionchain.OptionChainItem

class OptionChainAllListFragment : BaseBindFragment<FragmentOptionChainListBinding>() {

    /**
     * True when there are no arguments at all or the flag was stored as true; a bundle without the
     * key reads as false.
     */
    private val isActivityMode by lazy { arguments?.getBoolean(KEY_MODE_ACTIVITY) != false }

    private val fromTrade by lazy { arguments?.getInt("from_trade") ?: 0 }

    /**
     * Activity mode uses the host activity's OptionChainViewModel; tab mode uses the
     * StockDetailViewModel of the grandparent fragment. Both are read through IOptionViewModel.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (isActivityMode) ViewModelProvider(mActivity as ViewModelStoreOwner).get(
            OptionChainViewModel::class.java
        ) as IOptionViewModel
        else ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner).get(
            StockDetailViewModel::class.java
        ) as IOptionViewModel
    }

    private var dataSubscription: Disposable? = null

    private var watchSubscription: Disposable? = null

    /**
     * 期权链长度, 大于0时做相应页面处理
     */
    private var pageCount = 0

    /**
     * 期权链页面模式, 大于0时做相应页面处理
     */
    private var pageMode = 0

    /**
     * The two listeners serve the call half and the put half of a row. Positions outside the
     * sorted list are ignored, and when Stock.newStock returns null nothing opens.
     */
    private val adapter by lazy {
        OptionChainAllListAdapter().apply {
            setOnItemClickListeners({ position ->
                if (position in (0 until getSortedList().size())) {
                    val model = getSortedList()[position].call
                    Stock.newStock(model.market, model.code)?.let {
                        StockDetailActivity.startActivity(mActivity, it)
                    }
                }
            }, { position ->
                if (position in (0 until getSortedList().size())) {
                    val model = getSortedList()[position].put
                    Stock.newStock(model.market, model.code)?.let {
                        StockDetailActivity.startActivity(mActivity, it)
                    }
                }
            })
        }
    }

    /**
     * Built on the same sorted list object the adapter renders, so it sees the rows the adapter
     * holds.
     */
    private val decoration by lazy { OptionAllDecoration(adapter.getSortedList()) }

    private val layoutManager by lazy { LinearLayoutManager(mActivity) }

    override fun getBundleData() {
        super.getBundleData()
        // Seeds the page count from preferences before any LiveData arrives;
        // onOptionChainLenChanged later overwrites both values.
        pageCount = SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        pageMode = if (pageCount == 0) 0 else 2
    }

    /**
     * The layout manager and decoration are lazy fields that outlive the view. A
     * LinearLayoutManager can belong to only one RecyclerView, so it is detached here before
     * onViewCreated attaches it to the next view. The decoration is removed for the same reason.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.apply {
            layoutManager = null
            itemAnimator = null
            removeItemDecoration(decoration)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.statusLayout.emptyTextView.setText(ResUtils.getTopString(R.string.empty_default))
        mViewBinding.recyclerView.apply {
            layoutManager = this@OptionChainAllListFragment.layoutManager
            itemAnimator = null
            addItemDecoration(decoration)
            // Keeps up to ten recycled holders of view type 0.
            recycledViewPool.setMaxRecycledViews(0, 10)
            adapter = this@OptionChainAllListFragment.adapter
            addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onVisibleRangeChanged(firstVisiblePosition: Int, lastVisiblePosition: Int) {
                    watchVisibleRange(firstVisiblePosition, lastVisiblePosition)
                }
            })
        }
        // Observers are bound to the view lifecycle, so they stop with the view and are registered
        // again on the next onViewCreated.
        viewModel.maturityDateLiveData.observe(viewLifecycleOwner, ::onMaturityDateChanged)
        viewModel.optionChainLen.observe(viewLifecycleOwner, ::onOptionChainLenChanged)
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner, ::onQuoteChanged)
    }

    private fun onMaturityDateChanged(date: Long?) {
        loadOptionChain(true)
    }

    private fun onOptionChainLenChanged(len: Int?) {
        pageCount = len!!
        // Same mapping as getBundleData, followed by a full reload that shows the loading view.
        pageMode = if (len == 0) 0 else 2
        loadOptionChain(true)
    }

    /**
     * loadOptionChain returns early without a quote price. So the first non-null quote, while the
     * decoration has none yet, starts the full load. Later quotes only refresh the visible rows.
     */
    private fun onQuoteChanged(it: QuoteInfo?) {
        val curPrice = it?.quote_data?.now ?: 0.0
        adapter.setCurrentPrice(curPrice)
        if (decoration.getQuoteInfo() == null && it != null) {
            loadOptionChain(true)
            decoration.setQuoteInfo(it)
        } else {
            decoration.setQuoteInfo(it)
            mViewBinding.recyclerView.invalidateItemDecorations()
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                // Rebinds just the visible rows with the price as payload. For example, first 5
                // and last 12 notifies 8 rows starting at 5.
                adapter.notifyItemRangeChanged(
                    firstVisibleItemPosition,
                    lastVisibleItemPosition - firstVisibleItemPosition + 1,
                    it?.quote_data?.now ?: 0.0,
                )
            }
        }
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            // Shows the loading view only when there are no rows yet, so returning to a filled
            // list refreshes it quietly.
            loadOptionChain(adapter.getSortedList().size() == 0)
        } else {
            dispose()
            cancelWatchSubscription()
        }
    }

    /**
     * Read inside the watch observer to choose between replacing and adding rows.
     */
    fun getPageMode() = pageMode

    fun setDataSubscription(sci: Disposable) {
        dataSubscription = sci
    }

    fun setWatchSubscription(mk: Disposable) {
        watchSubscription = mk
    }

    /**
     * Cancels only the one-shot load; cancelWatchSubscription handles the live watch.
     */
    fun dispose() {
        dataSubscription?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    private fun cancelWatchSubscription() {
        watchSubscription?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadOptionChain(showLoading: Boolean) {
        // Quote price, stock and maturity date are all required; without any of them nothing is
        // requested. The period type defaults to 0.
        val curPrice = viewModel.optionRelatedQuote.value?.quote_data?.now ?: return
        val stock = viewModel.optionRelatedStock.value ?: return
        val timestamp = viewModel.maturityDateLiveData.value ?: return
        val t = viewModel.maturityPeriodTypeLiveData.value ?: 0
        // Only mode 2 sends the current price; mode 0 sends 0.0.
        val cp = if (pageMode != 2) 0.0 else curPrice

        val optionStream =
            QuoteManager.buildOptionChainStream(stock, timestamp, cp, pageCount, pageMode, t)

        // The stream is built first, but nothing is requested when the stock id is empty or the
        // maturity is zero.
        if (TextUtils.isEmpty(stock.id) || timestamp == 0L) {
            return
        }
        if (showLoading) {
            mViewBinding.statusLayout.showLoadingView()
        }
        // Cancels the earlier load and watch so their responses cannot add rows after this load
        // clears the list.
        dispose()
        cancelWatchSubscription()
        // Only successful data-source responses pass the filters, and they are delivered on the
        // main thread.
        QuoteModelHelper.getQuoteManager().requestStream(optionStream)
            .filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeNextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setDataSubscription(d)
                }

                override fun onSuccess(response: OptionChainStream) {
                    super.onSuccess(response)
                    // Only a load that showed the loading view starts from an empty list; other
                    // loads add to the existing rows.
                    if (showLoading) {
                        adapter.getSortedList().clear()
                    }
                    val call: List<OptionChainData?>? = response.call
                    val put: List<OptionChainData?>? = response.put
                    // Pairs rows by index: the put at the same index as the call, with the strike
                    // taken from the call. For example, three calls and three puts give three
                    // rows.
                    val data = if (!call.isNullOrEmpty() && !put.isNullOrEmpty()) {
                        call.mapIndexed { index: Int, value: OptionChainData? ->
                            OptionChainItem(
                                value!!,
                                response.put[index],
                                value.strikePrice,
                            )
                        }
                    } else {
                        // If either side is null or empty, the empty view is shown and the list is
                        // left as it is. A loading load has already cleared it.
                        mViewBinding.statusLayout.showEmptyView()
                        return
                    }
                    if (data.isEmpty()) {
                        mViewBinding.statusLayout.showEmptyView()
                        return
                    }

                    adapter.getSortedList().addAll(data)
                    if (adapter.getSortedList().size() == 0) {
                        mViewBinding.statusLayout.showEmptyView()
                    } else {
                        mViewBinding.statusLayout.showSuccessView()
                    }
                    // Jumps to the current price only after a loading load, so quiet refreshes
                    // keep the user's scroll position.
                    if (showLoading) {
                        scrollToCurrentPrice()
                    }

                    // Posting waits for layout, so the first and last visible positions reflect
                    // the new rows before the watch starts with rankPallFreq as its period.
                    mViewBinding.recyclerView.post {
                        (mViewBinding.recyclerView.layoutManager as? LinearLayoutManager)?.also { layoutManager ->
                            watchVisibleRange(
                                layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition(),
                                GlobalSettingManager.get().rankPallFreq,
                            )
                        }
                    }
                }
            })
    }

    private fun scrollToCurrentPrice() {
        // Negative positions are clamped to the first row.
        val targetPosition = adapter.findPricePosition(
            viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0
        ).coerceAtLeast(0)
        val totalHeight = mViewBinding.statusLayout.height
        // A height of zero means the layout has not run yet, so no offset can be computed and the
        // scroll is skipped.
        if (totalHeight <= 0) {
            return
        }
        // Places the target row 30% down the status layout, less 146dp. For example, with a height
        // of 2000px at 3px per dp: 600 - 138 - 300 = 162px.
        val a =
            (totalHeight * 0.3f - DensityUtil.dp2px(46f) - DensityUtil.dp2px(100f)).toInt()
        layoutManager.scrollToPositionWithOffset(targetPosition, a)
    }

    /**
     * Scroll callbacks use the default period 0; the post-load call passes rankPallFreq.
     */
    fun watchVisibleRange(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, period: Int = 0) {
        val stock = viewModel.optionRelatedStock.value ?: return
        val timestamp = viewModel.maturityDateLiveData.value ?: return
        val t = viewModel.maturityPeriodTypeLiveData.value ?: 0
        val list = adapter.getSortedList()

        // Both ends must lie inside the list and last must exceed first, so a range with a single
        // visible row starts no watch.
        if (firstVisibleItemPosition < 0 || firstVisibleItemPosition >= list.size() || lastVisibleItemPosition >= list.size() || lastVisibleItemPosition <= firstVisibleItemPosition) {
            return
        }

        // Mode 2 sends the current price and pageCount. Otherwise it sends the strike of the first
        // visible row and the visible row count; for example, rows 4 to 13 send that strike with
        // count 10.
        val cp = if (pageMode != 2) list[firstVisibleItemPosition]?.strikePrice ?: 0.0
        else (viewModel.optionRelatedQuote.value?.quote_data?.now ?: 0.0)
        val cc = if (pageMode == 2) pageCount else lastVisibleItemPosition - firstVisibleItemPosition + 1
        val optionStream = QuoteManager.buildOptionChainStream(stock, timestamp, cp, cc, pageMode, t)

        if (TextUtils.isEmpty(stock.id) || timestamp == 0L) {
            return
        }
        // A hidden fragment starts no watch; onVisibleChange restarts loading when it shows again.
        if (!isShowing()) {
            return
        }

        cancelWatchSubscription()

        QuoteModelHelper.getQuoteManager().beginWatchStream(
            optionStream, GlobalSettingManager.get().rankPallFreq, period
        ).filter { it.isDataSource }
            .filter { it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    setWatchSubscription(d)
                }

                override fun onNext(response: OptionChainStream) {
                    super.onNext(response)

                    val call: List<OptionChainData?>? = response.call
                    val put: List<OptionChainData?>? = response.put
                    val data = if (!call.isNullOrEmpty() && !put.isNullOrEmpty()) {
                        call.mapIndexed { index: Int, value: OptionChainData? ->
                            OptionChainItem(
                                value!!,
                                response.put[index],
                                value.strikePrice,
                            )
                        }
                    } else {
                        return
                    }
                    if (data.isEmpty()) {
                        return
                    }
                    // In mode 2 the response replaces every row. Otherwise the rows for the
                    // visible range are added into the sorted list.
                    if (getPageMode() == 2) {
                        list.replaceAll(data)
                    } else {
                        list.addAll(data)
                    }
                }
            })
    }

    companion object {

        /**
         * true为期权图表页(Activity), 否则为期权图表页(Tab)
         */
        private const val KEY_MODE_ACTIVITY = "KEY_MODE_ACTIVITY"

        /**
         * Stores the activity-mode flag and the from_trade value in the arguments, which the lazy
         * fields read back.
         */
        fun newInstance(
            isModeActivity: Boolean,
            fromTrade: Int
        ) = OptionChainAllListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_MODE_ACTIVITY, isModeActivity)
                putInt("from_trade", fromTrade)
            }
        }
    }
}
