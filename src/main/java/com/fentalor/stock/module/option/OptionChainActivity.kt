/*
 * An activity showing an underlying's option chain. start puts the stock and two mode values in
 * the intent; initBaseView puts the stock into OptionChainViewModel, adds an
 * OptionChainContainerFragment once, and watches the underlying's realtime quote. Each quote
 * update sets the price text and colour and is published as optionRelatedQuote on the view model.
 * initLimit ties a popup choice of strike count to the view model's optionChainLen and to a saved
 * preference.
 */
package com.fentalor.stock.module.option

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.module.option.fragment.OptionChainContainerFragment
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import formatter.QuoteFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * The option chain of an underlying: its live price over the chain's dates and pages.
 */
class OptionChainActivity : BaseActivity() {
    /**
     * Fragments that request this view model with the activity as owner get this same instance.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(OptionChainViewModel::class.java) }

    override fun getLayoutId() = R.layout.activity_option_chain

    override fun initBaseView() {
        // Without a stock in the intent the activity finishes and sets nothing up.
        val stock: Stock = intent.getParcelableExtra(KEY_STOCK) ?: return finish()
        viewModel.optionRelatedStock.value = stock
        // The title falls back to the code when the stock has no name.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.option_chain_title, stock.name ?: stock.code)
        // Adds the container only on a fresh start; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.fragment_container, OptionChainContainerFragment.newInstance(
                    intent.getBooleanExtra(KEY_MODE_ACTIVITY, true), intent.getIntExtra(KEY_FROM_TRADE, 0)
                )
            ).commit()
        }
        initLimit(findViewById(R.id.tv_limit))
        val priceView = findViewById<TextView>(R.id.tv_price)
        // Watches a realtime stream for the stock at the rankPallFreq setting; failed updates and
        // ones without data are dropped before the main thread, and bindToLifecycle ends the watch
        // with the activity.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildRealtimeStream(stock, 0, 0), GlobalSettingManager.get().rankPallFreq)
            .filter { it.isSuccessed && it.singleInfo != null }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<RealtimeStream>() {
                override fun onNext(t: RealtimeStream) {
                    val data = t.singleInfo.quote_data
                    // The text takes the current price and rate of change, and the colour comes
                    // from the change through QuoteFormatter.
                    priceView.text = getString(R.string.option_underlying_price, data.now, data.roc)
                    priceView.setTextColor(QuoteFormatter.getChangeColor(data.change))
                    viewModel.optionRelatedQuote.value = t.singleInfo
                }
            })
    }

    /** The strikes shown around the price: all, 10, 20 or 40, kept as the chain settings keep them. */
    private fun initLimit(limitView: TextView) {
        // Each item keeps its index as its position; the count 0 is labelled with R.string.all.
        val limits = listOf(0, 10, 20, 40).mapIndexed { i, count ->
            OptionLimitPopup.OptionLimitItem(count, if (count == 0) getString(R.string.all) else count.toString(), i)
        }
        // The selection is the view model value if set, else the saved preference, else 0; a value
        // matching no item gives null and an empty label. It is a lambda so each call reads the
        // latest value.
        val current = { limits.firstOrNull { it.value == (viewModel.optionChainLen.value ?: SharedPrefsUtils.getTools().getInteger(KEY_PAGE_COUNT, 0)) } }
        // Any later change of optionChainLen, from the popup or elsewhere, relabels the view.
        viewModel.optionChainLen.observe(this) { limitView.text = current()?.label }
        limitView.text = current()?.label
        limitView.setOnClickListener {
            OptionLimitPopup(this, limits, current()).apply {
                setCallback { _, item ->
                    val count = (item as OptionLimitPopup.OptionLimitItem).value
                    // The saved count is what later chains start with when their view model holds
                    // no value yet.
                    SharedPrefsUtils.getTools().saveInteger(KEY_PAGE_COUNT, count)
                    viewModel.optionChainLen.value = count
                }
            }.showAsDropDown(limitView)
        }
    }

    companion object {
        /**
         * Preference key read by every chain opened, so the choice outlives this activity.
         */
        private const val KEY_PAGE_COUNT = "key_option_chain_page_count"
        private const val KEY_STOCK = "key_stock"
        private const val KEY_MODE_ACTIVITY = "KEY_MODE_ACTIVITY"
        private const val KEY_FROM_TRADE = "from_trade"

        /**
         * JvmOverloads lets Java callers omit the trailing defaults, modeActivity true and
         * fromTrade 0.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, stock: Stock, modeActivity: Boolean = true, fromTrade: Int = 0) {
            context.startActivity(
                Intent(context, OptionChainActivity::class.java)
                    .putExtra(KEY_STOCK, stock)
                    .putExtra(KEY_MODE_ACTIVITY, modeActivity)
                    .putExtra(KEY_FROM_TRADE, fromTrade)
            )
        }
    }
}
