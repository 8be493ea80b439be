package com.fentalor.stock.module.trade

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TextLinkHelper
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.SimpleTextWatcher
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import config.TradeConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

abstract class BaseTradeOrderFragment<T: ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {

    companion object {
        /**
         * Writes stock, action type and the nullable config under the keys read back in
         * initBaseView, then returns the same fragment that was passed in.
         */
        fun newInstance2(
            stock: Stock,
            actionType: Int,
            config: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            val args = Bundle()
            args.putParcelable("DATA_STOCK", stock)
            args.putInt("DATA_ACTION_TYPE", actionType)
            args.putParcelable("DATA_TRADE_CONFIG", config)
            fragment.arguments = args
            return fragment
        }
    }

    // 内部状态
    private var dailyMarginEnabled = false
    private var tradeConfig: TradeConfig? = null
    private var actionType = 0
    private var quoteInfo: QuoteInfo? = null
    private val hidePosition = false
    protected lateinit var binding: IncludeTradeOrderBinding

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        initContent()
        // Events sent through storeEmitter wait 500 ms, and then only the last one in each 200 ms
        // window reaches the tab layout on the main thread. For example, five emissions within 200
        // ms cause one notifyDataSetChanged. An error is printed, and after that the stream sends
        // nothing more.
        Observable.create<Int> { rx -> storeEmitter(rx) }
            .delay(500, TimeUnit.MILLISECONDS)
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> { tabLayout.notifyDataSetChanged() }, Consumer<Throwable> { it.printStackTrace() })

        // Throws if the arguments or DATA_STOCK are missing, so the fragment must be created
        // through newInstance2.
        stock = arguments?.getParcelable<Stock>("DATA_STOCK")!!
        actionType = arguments?.getInt("DATA_ACTION_TYPE", 0) ?: 0
        this.actionType2 = actionType
        tradeConfig = arguments?.getParcelable("DATA_TRADE_CONFIG")
        dailyMarginEnabled = SingleManager.getUserInfo().currentIsHKDailyMarginAccount()
        setupTabs()
        // The adapter is built from items and stallFragments as they stand after setupTabs(), so
        // that call must come first.
        mPagerAdapter = TradeFragmentPagerAdapter(childFragmentManager, stallFragments, items)
        // The limit equals the page count, which keeps every stall page alive. ViewPager raises a
        // count of zero to its minimum of 1.
        viewPager.setOffscreenPageLimit(stallFragments.size)
        viewPager.setAdapter(mPagerAdapter)
        tabLayout.setViewPager(viewPager)
        // Local copy so the nullable var property can be smart-cast.
        val config = tradeConfig
        if (config != null) {
            // 没有子页面时固定顶部区域高度
            if (config.isFixedHeight() && stallFragments.size == 0) {
                collapsingToolbar.setMinimumHeight(
                    UIUtil.getWindowScreenHeight(
                        requireContext()
                    ) / 2
                )
                // The cast requires scrollView to sit directly in a CollapsingToolbarLayout. Pin
                // mode keeps it fixed while the toolbar collapses.
                val params = scrollView.layoutParams as CollapsingToolbarLayout.LayoutParams
                params.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                scrollView.layoutParams = params
            }
        }
        // 初始化模式
        orderSide = if (actionType2 == 2) "S" else "B"
        registerEventListeners()
        // 设置事件监听
        binding.priceMenuView.setOnClickListener { showPriceMenu(it) }
        binding.riskTipsView.setOnClickListener { showRiskTips(it) }
        binding.secondPriceTypeView.setOnClickListener { showPriceTypeMenu2(it) }
        binding.priceTypeView.setOnClickListener { showPriceTypeMenu(it) }
        binding.dropdownView.setOnClickListener { showDropdownFor(it) }
        binding.floorMenuView.setOnClickListener {
            showFloorMenu(it)
        }
        // All three fields share one watcher body. Only the primary input also triggers forwardVz.
        for (inputView in arrayOf(binding.primaryInput, binding.secondaryInput, binding.tertiaryInput)) {
            inputView.setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    forwardOdo()
                    onRefreshRequested()
                    if (inputView == binding.primaryInput) {
                        forwardVz()
                    }
                    applyTradeInputView(inputView)
                }
            })
        }
        binding.optionInput.apply {
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    forwardVz()
                    refreshLimits()
                    forwardOdo()
                    applyTradeInputView(this@apply)
                }
            })
            getSetting().setOnClickListener {
                clickSubmitButton(it)
            }
        }
        binding.accountInput.setTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshAccountState()
                forwardOdo()
                forwardVz()
                applyTradeInputView(binding.accountInput)
            }
        })
        // 设置输入框监听
        binding.priceInput.apply {
            getSetting().setOnClickListener { showInputPopup(this, it) }
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    forwardVz()
                    refreshLimits()
                    forwardOdo()
                    mStallFragment.notifyItemsChanged()
                    reloadOrderState()
                    applyTradeInputView(this@apply)
                    onRefreshRequested()
                    // Only edits made while the price field has focus (user typing) reset the
                    // input source and reselect the trade price. Programmatic price changes skip
                    // this block.
                    if (this@apply.getEditText().hasFocus()) {
                        setInputSource(StallConditionPopup.ConditionItem.of(""))
                        getTradePrice().setSelected(getRangeState())
                        refreshInputs()
                    }
                    // Refresh when the refresh box is checked or when the current order type code
                    // is "AMO". A null entrustInfo counts as not AMO.
                    if (binding.refreshCheck.isChecked() || entrustInfo?.code == "AMO") {
                        refresh()
                    }
                }
            })
            setOnAddOrSubClickListener { add -> resetAndRefresh(add) }
            installKeyboard(this)
        }
        binding.countInput.apply {
            getSetting().setImageResource(R.drawable.selector_trade_setting_up_down)
            getSetting().setSelected(true)
            getSetting().setOnClickListener {
                toggleDetailVisibility(it)
            }
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    refreshMarketState()
                    refreshLimits()
                    forwardOdo()
                }
            })
        }
        binding.amountInput.apply {
            getEditText().setHint(getString(R.string.please_input_amount))
            getSetting().setVisibility(View.INVISIBLE)
            // The amount field uses unit 0.01 and step 1.0. Its setting icon is INVISIBLE rather
            // than GONE, so it still takes up layout space.
            setUnit(0.01)
            setStep(1.0)
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    refresh()
                }
            })
        }
        binding.stopSurplusHelpView.setOnClickListener {

            showStopSurplusHelp(it)
        }
        // 数量快捷按钮
        binding.quantityLayout.customQuantityView.setOnClickListener { openCustomQuantity(it) }
        binding.quantityLayout.stallView.setOnClickListener { onStallClick(it) }
        binding.timeInForceTipView.setOnClickListener { showTimeInForceTip(it) }
        binding.stockPickerView.setOnClickListener {
            showStockPicker(it)
        }
        binding.outsideDescriptionView.setOnClickListener { showOutsideDescriptionDialog(it) }
        // 订单类型
        binding.orderTypeGroup.setOnCheckedChangeListener { group, checkedId ->
            onOrderTypeChanged(group, checkedId)
        }
        binding.fractionalGroup.setOnCheckedChangeListener { group, checkedId ->
            onFractionalChanged(
                group,
                checkedId
            )
        }
        val quantity = binding.quantityLayout
        // Only direct TextView children of the four preset rows get the click handler. Other
        // children, and any children added later, get none.
        for (group in arrayOf(quantity.firstPresetRow, quantity.secondPresetRow, quantity.thirdPresetRow, quantity.fourthPresetRow)) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is TextView) {
                    child.setOnClickListener { v -> onQuantityPresetClick(v) }
                }
            }
        }
        binding.let {
            // Here it is the binding, which both handlers receive along with the clicked view.
            it.actionLayout.confirmView.setOnClickListener { v -> onConfirmClick(it, v) }
            it.actionLayout.maxSellView.setOnClickListener { v -> onMaxSellClick(it, v) }
        }
        binding.submitView.setOnClickListener { onSubmitClicked(it) }
        binding.helpView.setOnClickListener { openHelpWebPage(it) }
        // 刷新订单
        binding.refreshView.setOnClickListener { onRefreshClick(it) }
        binding.tvSmartOrderLicenseTip.setOnClickListener { onBcanHkClick(it) }
        val ds = binding.tvSmartOrderLicenseTip
        val link = getString(R.string.the_relevant_disclaimer)
        TextLinkHelper.setLinkText(
            ds,
            link,
            ResUtils.getTopColor(R.color.colorPrimary),
            false
        ) {
            CommonWebViewActivity.start(
                requireContext(),
                "",
                HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=SmartOrderDisclaimer&intel_source=1")
            )
        }

        // 允许交易
        binding.allowGroup.setOnCheckedChangeListener { group, checkedId ->
            onAllowChanged(
                group,
                checkedId
            )
        }
        binding.tipView.setOnClickListener { onTipClick(it) }
        binding.actionLayout.fundAllocationView.setOnClickListener { onFundAllocationClick(it) }

        // Placeholder shown until real data is filled in.
        binding.infoText.setText("--")

        eye()
        fillOrderFields()

        TradeConfigManager.fetchGtdExpireDayIfNeeded()

        TradeConfigManager.fetchVaDerivativeIfNeeded()

        // Assets updates refresh the account state only for a smart-buy order type. A null
        // entrustInfo skips the refresh.
        getAssetsModel().getAssetsLiveData().observe(this) {
            if (entrustInfo?.isSmartBuy() == true) {
                refreshAccountState()
            }
        }
    }

    private lateinit var mPagerAdapter: TradeFragmentPagerAdapter
    private val items: MutableList<TabItem> = mutableListOf()
    private val stallFragments: MutableList<StallFragment> = mutableListOf()
    protected lateinit var viewPager: ViewPager
    private var smartOrderFragment: SmartOrderFragment? = null
    private lateinit var mStallFragment: StallFragment
    private var selectedIndex: Int = -1
    protected lateinit var tabLayout: YxSlidingTabLayout
    private var actionType2 = 0
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var collapsingToolbar: CollapsingToolbarLayout
    protected lateinit var scrollView: NestedScrollView
    private var quantityResponse: TradeQuantityResponse? = null
    protected lateinit var stock: Stock
    private var orderSide: String = "B"
    private val marketHolder: Lazy<MarketViewHolder>
    private val inputHelper: Lazy<TradeInputFormHelper>
    private val confirmHelper: Lazy<TradeConfirmHelper>
    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var detailBinding: ExpiryDatePopup.ExpiryOption? = null
}
