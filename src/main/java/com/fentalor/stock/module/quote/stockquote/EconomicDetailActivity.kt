/*
 * Shows one stock with a series of economic entries, stepped through one at a time, using a chart,
 * a holding list and a live quote header. Intent extras give the stock, a start index and the
 * entry list, and these go to EconomicDetailViewModel. The activity then only reacts to three
 * LiveData streams from the view model: quote info, history data and load state. A fresh history
 * load (loadHistory(false)) runs at start, on reload and on switching entries. A paged load
 * (loadHistory(true)) runs when the chart scrolls near its start or the list is pulled up, and
 * only while more data exists and the state is 1.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityEconomicDetailBinding
import com.fentalor.stock.module.quote.stockquote.adapter.EconomicHoldAdapter
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse
import com.fentalor.stock.module.quote.view.PullUpListener
import com.fentalor.stock.module.quote.view.economic.EconomicCrossData
import com.fentalor.stock.module.quote.view.economic.EconomicView
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import chart.KLineChartAdapter
import broker.BrokerNameResolver
import formatter.QuoteFormatter
import theme.DrawableLoader
import java.util.ArrayList
import java.util.Locale

/**
 * Quote updates are subscribed only while the screen is resumed, and are paired with unsubscribe
 * and stopRefresh in onPause.
 */
class EconomicDetailActivity : BaseBindActivity<ActivityEconomicDetailBinding>() {

    /**
     * Set in observeData, so observeData must run before any method here that reads from the view
     * model.
     */
    lateinit var viewModel: EconomicDetailViewModel

    private lateinit var chartAdapter: KLineChartAdapter
    lateinit var adapter: EconomicHoldAdapter

    override fun getLayoutId(): Int = R.layout.activity_economic_detail

    override fun initBaseView() {
        super.initBaseView()
        val stock = intent.getParcelableExtra<Stock?>("key_stock")
        val startIndex = intent.getIntExtra("KEY_BROKER_INDEX", 0)
        val list = intent.getParcelableArrayListExtra<Parcelable>("KEY_ECONOMIC_LIST")
        // A missing stock closes the screen before the view model is made. A missing list extra is
        // not handled this way and makes the list!! below throw.
        if (stock == null) {
            finish()
            return
        }
        // Must come before the bind and init calls below, because they all read from the view
        // model that this creates.
        observeData(stock, startIndex, list!!)

        bindStockTitle()
        setupClicks()
        initChart()
        initList()

        mViewBinding.stateLayout.setOnReloadListener {
            onReload()
        }
        // Runs after the observers are attached, so the loading state and the result reach
        // showState and bindHistory.
        viewModel.loadHistory(false)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unsubscribeQuote()
        viewModel.stopRefresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.subscribeQuote()
    }

    /**
     * Only initChart creates chartAdapter, and bindHistory feeds history into it, so this must run
     * before the first history result comes in.
     */
    private fun initChart() {
        mViewBinding.chartView.clear()
        chartAdapter = KLineChartAdapter(mViewBinding.chartView)
        mViewBinding.chartView.setStock(viewModel.getStock())
        mViewBinding.chartView.setAutoHideCrossLine(true)
        mViewBinding.chartView.setHardwareAccelerationEnabled(false)
        mViewBinding.chartView.setTextHeight(UIUtil.dip2px(20f))
        mViewBinding.chartView.setOnKLineListener(object : EconomicView.KLineListener {
            override fun onCrossLine(
                x: Int,
                data: EconomicCrossData?,
                via: EconomicCrossData?,
                isLeft: Boolean,
            ) {
                // A null cross point means the cross line is gone, so the floating panel is hidden
                // instead of updated.
                if (data == null) {
                    mViewBinding.crossView.visibility = View.GONE
                } else {
                    val params = mViewBinding.crossView.layoutParams as ConstraintLayout.LayoutParams
                    // Each branch clears the opposite constraint before setting its own. If both
                    // were left set, the panel would stretch between the chart's edges instead of
                    // pinning to one of them.
                    if (isLeft) {
                        params.startToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = mViewBinding.chartView.id
                    } else {
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.startToStart = mViewBinding.chartView.id
                    }
                    // Setting the params again is what applies the changed constraints. Changing
                    // the fields alone is not enough.
                    mViewBinding.crossView.layoutParams = params

                    mViewBinding.crossView.visibility = View.VISIBLE
                    mViewBinding.crossView.setCrossData(data)
                }
            }

            override fun onKLineScroll(
                startPos: Int, startIndex: Int, count: Int, isByUser: Boolean,
            ) {
                // Load more history once the visible range comes close to the start
                if (startIndex > 20) return
                // For example, startIndex 15 passes the check above. It then loads only if the
                // last response reports more data and the state is 1, so a scroll during a load in
                // progress (state 0) adds no duplicate request.
                viewModel.getHistoryData().value?.apply {
                    if (!isHasMore) return
                    val wrapper = viewModel.getLoadState().value
                    if (wrapper != 1) return
                    viewModel.loadHistory(true)
                }
            }

        })


    }

    /**
     * Keeps the existing chartAdapter and listener and only drops the drawn data, so the next
     * bindHistory fills the same chart.
     */
    private fun resetChart() {
        mViewBinding.chartView.clear()
        mViewBinding.chartView.setStock(viewModel.getStock())
    }

    private fun onNextClick() {
        navigate(true)
    }

    private fun onPrevClick() {
        navigate(false)
    }

    private fun bindStockTitle() {
        mViewBinding.tvStockName.text = viewModel.getStock().name
        mViewBinding.tvStockCode.text =
            "${viewModel.getStock().code}.${viewModel.getStock().market.uppercase(Locale.getDefault())}"
    }

    /**
     * Falls back to a default string when the broker name is null or empty. Both arrows are first
     * reset to enabled, then an arrow is disabled at the list bounds. With 3 entries and index 2,
     * only next is disabled. With 1 entry, both are disabled.
     */
    private fun bindHeader() {
        val brokerName = BrokerNameResolver.getInstance()
            .getBrokerName(viewModel.getCurrentEconomic().getBrokerCode())
        mViewBinding.tvBrokerName.text =
            if (brokerName.isNullOrEmpty()) ResUtils.getTopString(R.string.stock_value_default) else brokerName
        mViewBinding.ivPrev.setImageResource(R.drawable.arrow_pre_enable)
        mViewBinding.ivNext.setImageResource(R.drawable.arrow_next_enable)
        if (DrawableLoader.getInstance().isDefaultStyle()) {
            if (viewModel.getCurrentIndex() == 0) {
                mViewBinding.ivPrev.setImageResource(R.drawable.arrow_pre_disable)
            }
            if (viewModel.getCurrentIndex() == viewModel.getEconomicList().size - 1) {
                mViewBinding.ivNext.setImageResource(R.drawable.arrow_next_disable)
            }
        } else {
            // Styles other than the default show the state with a tint instead of swapped images:
            // white when enabled, the secondary text color at a bound.
            mViewBinding.ivPrev.imageTintList = ResUtils.getColorStateList(this, R.color.white)
            mViewBinding.ivNext.imageTintList = ResUtils.getColorStateList(this, R.color.white)
            if (viewModel.getCurrentIndex() == 0) {
                mViewBinding.ivPrev.imageTintList = ResUtils.getColorStateList(
                    this, R.color.textColorSecond_light
                )
            }
            if (viewModel.getCurrentIndex() == viewModel.getEconomicList().size - 1) {
                mViewBinding.ivNext.imageTintList = ResUtils.getColorStateList(
                    this, R.color.textColorSecond_light
                )
            }
        }
    }

    /**
     * Calls bindHeader at once, so the arrows show the correct enabled state for the start index
     * before any click.
     */
    private fun setupClicks() {
        bindHeader()
        mViewBinding.ivPrev.setOnClickListener { onPrevClick() }
        mViewBinding.ivNext.setOnClickListener { onNextClick() }
    }

    /**
     * States are 0 loading, 1 success, 2 error and 3 empty. Null or any other value leaves the
     * layout as it is.
     */
    private fun showState(state: Int?) {
        when (state) {
            0 -> {
                mViewBinding.stateLayout.showLoadingView()
            }
            1 -> {
                mViewBinding.stateLayout.showSuccessView()
            }
            2 -> {
                mViewBinding.stateLayout.showErrorView()
            }
            3 -> {
                mViewBinding.stateLayout.showEmptyView()
            }
        }
    }

    /**
     * Nothing is rebound or reloaded when switchEconomic returns false. The last time is zeroed
     * before the fresh load, so that order must stay.
     */
    private fun navigate(next: Boolean) {
        if (viewModel.switchEconomic(next)) {
            bindHeader()
            resetChart()
            viewModel.setLastTime(0L)
            viewModel.loadHistory(false)
        }
    }

    private fun initList() {
        mViewBinding.rvList.layoutManager = LinearLayoutManager(this)
        adapter = EconomicHoldAdapter(this)
        mViewBinding.rvList.adapter = adapter
        // Uses the same gate as the chart scroll, more data and state 1, so both triggers share
        // one rule against overlapping page loads.
        mViewBinding.rvList.addOnScrollListener(object : PullUpListener() {
            override fun onLoadMore() {
                val info = viewModel.getHistoryData().value
                info?.apply {
                    if (isHasMore) {
                        val wrapper = viewModel.getLoadState().value
                        if (wrapper == 1) {
                            viewModel.loadHistory(true)
                        }
                    }
                }
            }
        })
    }

    /**
     * Clears only the chart's data, not its stock. A fresh load then replaces the content after
     * the error or empty view.
     */
    private fun onReload() {
        mViewBinding.chartView.clearData()
        viewModel.loadHistory(false)
    }

    private fun bindQuoteInfo(quote: QuoteInfo) {
        mViewBinding.tvPrice.text = QuoteFormatter.formatPrice(quote)
        mViewBinding.tvPrice.setTextColor(QuoteFormatter.getPriceColor(quote))
        mViewBinding.tvChange.text = QuoteFormatter.formatChange(quote)
        mViewBinding.tvChange.setTextColor(QuoteFormatter.getChangeColor(quote))
        mViewBinding.tvChangeRate.text = QuoteFormatter.formatChangeRate(quote)
        mViewBinding.tvChangeRate.setTextColor(QuoteFormatter.getChangeColor(quote))
    }

    private fun observeData(stock: Stock, index: Int, list: MutableList<Parcelable>) {
        // ViewModelProvider ties the view model to this activity, and the observers below are tied
        // to its lifecycle, so they stop when it is destroyed.
        viewModel = ViewModelProvider(this).get(EconomicDetailViewModel::class.java)
        viewModel.initData(stock, index, list)

        // 观察股票信息变化
        viewModel.getQuoteInfoLiveData().observe(this) {
            bindQuoteInfo(it)
        }

        // 观察历史报告数据变化
        viewModel.getHistoryData().observe(this) {
            bindHistory(it)
        }

        viewModel.getLoadState().observe(this) {
            showState(it)
        }
    }

    /**
     * A null response is ignored, so earlier content stays shown. The update time comes from the
     * view model, not from the response, and is reformatted from a yyyyMMddHHmmssSSS string to
     * yyyy-MM-dd. The holding list is also read from the view model, not from this argument.
     */
    private fun bindHistory(history: EconomicHistoryResponse?) {
        if (history == null) return
        val time = DateUtil.changeDateFormat(viewModel.getUpdateTime().toString(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")
        mViewBinding.tvUpdateTime.text = String.format(ResUtils.getTopString(R.string.broker_percent_update_tip), time)
        chartAdapter.setData(history)
        adapter.setDataList(viewModel.getHoldList())
    }

    companion object {

        @JvmStatic
        fun start(context: Context, stock: Stock?, brokerIndex: Int, economicList: ArrayList<Parcelable>) {
            if (stock == null) return
            val intent = Intent(context, EconomicDetailActivity::class.java)
            intent.putExtra("key_stock", stock)
            intent.putExtra("KEY_BROKER_INDEX", brokerIndex)
            intent.putParcelableArrayListExtra("KEY_ECONOMIC_LIST", economicList)
            context.startActivity(intent)
        }
    }

}
