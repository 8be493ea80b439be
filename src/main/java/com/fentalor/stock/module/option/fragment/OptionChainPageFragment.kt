/*
 * The base for every chain page. It opens a watch on the option chain stream for the underlying
 * stock, the maturity date picked, its price and the chain length, and passes each successful
 * answer's call and put lists to the subclass's onChain. The view model is the activity's
 * OptionChainViewModel in activity mode, or otherwise the grandparent fragment's
 * StockDetailViewModel, and both are used through IOptionViewModel. A new watch starts when the
 * date or the length changes, when the page becomes visible, or when a quote arrives while no
 * watch runs. Hiding the page or destroying its view disposes the watch.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.databinding.FragmentOptionChainListBinding
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A page of the chain for the maturity date picked: the chain's length of strikes around the
 * underlying's price (or all of them), watched while the page shows.
 */
abstract class OptionChainPageFragment : BaseBindFragment<FragmentOptionChainListBinding>() {
    /**
     * The subscription of the running stream, or null when none runs; the quote observer starts a
     * watch only while this is null.
     */
    private var watch: Disposable? = null

    /**
     * Only an explicit false selects the embedded mode; missing arguments or a missing key count
     * as activity mode.
     */
    protected val isActivityMode by lazy { arguments?.getBoolean(KEY_MODE_ACTIVITY) != false }

    protected val viewModel: IOptionViewModel by lazy {
        // Embedded pages sit two fragments deep, so the view model belongs to the parent's parent.
        // That fragment must be a ViewModelStoreOwner whose StockDetailViewModel implements
        // IOptionViewModel, or the cast fails.
        if (isActivityMode) ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java)
        else ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner).get(StockDetailViewModel::class.java) as IOptionViewModel
    }

    /** The page's rows from the answer; the first answer of a date scrolls to the price. */
    abstract fun onChain(call: List<OptionChainData>, put: List<OptionChainData>, first: Boolean)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Each change of maturity date restarts the watch, so the new date's chain replaces the
        // old one.
        viewModel.maturityDateLiveData.observe(viewLifecycleOwner) { watchChain() }
        viewModel.optionChainLen.observe(viewLifecycleOwner) { watchChain() }
        // Quotes update often, so a quote starts a watch only when none runs, for example when the
        // first price arrives after the stock and date were already set.
        viewModel.optionRelatedQuote.observe(viewLifecycleOwner) { if (watch == null) watchChain() }
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        // A hidden page keeps no stream open; showing it again starts a fresh watch, which scrolls
        // to the price once more.
        if (visible) watchChain() else stopWatch()
    }

    override fun onDestroyView() {
        // The watch is disposed before the view goes, because onNext writes to mViewBinding.
        stopWatch()
        super.onDestroyView()
    }

    private fun stopWatch() {
        watch?.dispose()
        // Cleared so that the quote observer sees that no watch runs.
        watch = null
    }

    private fun watchChain() {
        // The stock, the date and the price must all be known. If any is missing, the method
        // returns before stopWatch, so a watch already running keeps going.
        val stock = viewModel.optionRelatedStock.value ?: return
        val date = viewModel.maturityDateLiveData.value ?: return
        val price = viewModel.optionRelatedQuote.value?.quote_data?.now ?: return
        // A page that is not showing starts nothing; onVisibleChange calls this again when it
        // shows.
        if (!isShowing()) return
        // The old stream is disposed first, so only one stream feeds the page at a time.
        stopWatch()
        // If the view model holds no length, the saved page count is used, defaulting to 0, which
        // means all strikes.
        val count = viewModel.optionChainLen.value ?: SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 0)
        var first = true
        // The loading view stays until the first answer; any answer then replaces it with the
        // error, empty or success view.
        mViewBinding.statusLayout.showLoadingView()
        // The argument after count is 0 when count is 0 and 2 otherwise. The stream refreshes at
        // the global rankPallFreq.
        QuoteModelHelper.getQuoteManager().beginWatchStream(
            QuoteManager.buildOptionChainStream(stock, date, price, count, if (count == 0) 0 else 2, 0),
            GlobalSettingManager.get().rankPallFreq
        ).filter { it.isDataSource }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<OptionChainStream>() {
                override fun onSubscribe(d: Disposable) {
                    // Kept as the subscription arrives, so that stopWatch can end this stream.
                    watch = d
                }

                override fun onNext(t: OptionChainStream) {
                    // A failure shows the error view only until rows have been delivered. Later
                    // failures leave the last rows on screen.
                    if (!t.isSuccessed) {
                        if (first) mViewBinding.statusLayout.showErrorView()
                        return
                    }
                    // An answer with no calls shows the empty view and skips onChain; first stays
                    // true, so the next answer that has rows still scrolls.
                    if (t.call.isNullOrEmpty()) {
                        mViewBinding.statusLayout.showEmptyView()
                        return
                    }
                    mViewBinding.statusLayout.showSuccessView()
                    onChain(t.call, t.put, first)
                    // Set only after a delivered answer, so each watch scrolls at most once, on
                    // its first answer with rows.
                    first = false
                }
            })
    }

    /**
     * A missing key means calls, since only an explicit false selects puts.
     */
    protected val isCall by lazy { arguments?.getBoolean(KEY_IS_CALL) != false }

    companion object {
        private const val KEY_MODE_ACTIVITY = "KEY_MODE_ACTIVITY"
        private const val KEY_IS_CALL = "is_call"

        /** A page's arguments: its host's mode, where it was opened from, and calls or puts. */
        fun pageArguments(modeActivity: Boolean, fromTrade: Int, isCall: Boolean = true) = Bundle().apply {
            // isCall defaults to true, which is how the straddle page, which passes no side, is
            // set up.
            putBoolean(KEY_IS_CALL, isCall)
            putBoolean(KEY_MODE_ACTIVITY, modeActivity)
            putInt("from_trade", fromTrade)
        }
    }
}
