package com.fentalor.stock.module.trade

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.option.OptionChainActivity
import com.fentalor.stock.module.quote.optional.OptIntradayStockActivity
import com.fentalor.stock.module.quote.search.SearchActivity
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.TradeOrderPresenter
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import io.reactivex.rxjava3.disposables.Disposable
import tradeconfig.TradeConfig
import tradeorder.PriceCalculator
import trade.order.dialog.PriceTextFormatter
import trade.order.dialog.TradeDialogs

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(),
    TradeOrderListener, OrderHostView {

    protected lateinit var viewPager: ViewPager
    protected lateinit var tabLayout: YxSlidingTabLayout
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var toolbarLayout: CollapsingToolbarLayout
    protected lateinit var scrollView: NestedScrollView
    protected lateinit var stock: Stock
    private var actionType = 0
    private var selectedIndex = -1
    private var orderSide = "B"
    private var dailyMarginEnabled = false
    protected lateinit var binding: IncludeTradeOrderBinding
    protected var tradeConfig: TradeConfig? = null

    private var icebergConfig: InputHelper.TradeLimitState? = null

    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var tradeInfo: StockTradeInfo? = null
    private var quoteInfo: QuoteInfo? = null
    private var lazyQuoteView: KeyboardBmpQuoteView? = null

    private var pagerAdapter: TradeFragmentPagerAdapter? = null
    private val tabList: MutableList<Fragment> = ArrayList()
    private val tabTitles: MutableList<String> = ArrayList()
    private var actionType2 = 0
    private var conditionOrderFragment: ConditionOrderFragment? = null
    private var stallFragment: StallFragment? = null
    private var todayOrderFragment: TodayOrderContainerFragment? = null
    private var smartOrderFragment: SmartOrderFragment? = null
    private val orderViewModel by lazy { OrderTypePopup() }
    /**
     * Created on first use, so the presenter holds this fragment only once something needs it.
     */
    protected val currencyHelper: TradeOrderPresenter by lazy { TradeOrderPresenter(this) }
    private var refreshDisposable: Disposable? = null
    private var expireDate: String? = null
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    private var detailBinding: ExpiryDatePopup.ExpiryOption? = null

    companion object {
        /**
         * The caller passes the fragment instance so the concrete subclass type comes back with
         * its arguments set; this must run before the fragment's state is saved, or setting the
         * arguments throws.
         */
        fun <T : BaseTradeOrderFragment<*>> newInstance2(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: T
        ): T {
            val args = Bundle()
            args.putParcelable("DATA_STOCK", stock)
            args.putInt("DATA_ACTION_TYPE", actionType)
            args.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onLoadStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The refresh subscription is dropped with the view so it never touches the binding after
        // the view is destroyed.
        refreshDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // With the BCAN feature on, every resume runs the BCAN entry behind a login check.
        if (FeatureChecker.check(Feature.ORDER_BCAN_HK)) {
            TradeDialogs.checkLoginAndRun(requireActivity()) { binding.bcanEntry.performClick() }
        }
    }

    /**
     * Reached after a successful submit; the config decides between the post-submit reset and a
     * plain form reset.
     */
    override fun onEmpty() {
        Tip.showShortToastById(R.string.submit_success)
        if (tradeConfig?.isResetAfterSubmit() == true) {
            resetAfterSubmit()
        } else {
            resetForm()
        }
    }

    protected fun submitOrder(entrustSide: String) {
        if (entrustInfo == null) return
        val quantityText = binding.quantityInput.text
        val isCashSideValue = isCashSide(entrustSide)
        val entrustPrice = if (this.entrustInfo?.isSmartOrder == true) {
            if (accountState?.isLimitOrder == true) {
                PriceTextFormatter.format(binding.smartLimitPriceInput.text.toString().toDoubleOrNull())
            } else {
                binding.smartPriceText.text.toString()
            }
        } else {
            if (this.entrustInfo?.key == "AMO") {
                PriceTextFormatter.format(binding.amoPriceInput.text.toDoubleOrNull())
            } else {
                PriceTextFormatter.format(binding.priceInput.text.toString().toDoubleOrNull())
            }
        }
        val stopPrice =
            PriceTextFormatter.format(binding.triggerPriceInput.text.toString().toDoubleOrNull())
        val estimatedValue = calculateEstimatedValue()
        val estimatedValueFormatted = PriceTextFormatter.format(estimatedValue, decimals = 3)
        // Order type keys "1" and "2" take the cost price as base, the others the quote
        val basePrice = if (arrayOf("1", "2").contains(this.entrustInfo?.key)) {
            // A missing cost price falls back to 0.0, as does a missing quote below.
            getCostPrice() ?: 0.0
        } else {
            quoteInfo?.let { PriceCalculator.calculate(it) } ?: 0.0
        }
        val priceText = if (binding.rbPercentTrigger.isChecked) {
            val percent = binding.percentInput.text.toString()
            OrderTypePopup.OrderType.buildPercentText(
                this.entrustInfo?.key,
                percent,
                estimatedValueFormatted,
                getCurrencyLabel()
            )
        } else {
            OrderTypePopup.OrderType.buildPriceText(
                this.entrustInfo?.key,
                estimatedValueFormatted,
                getCurrencyLabel()
            )
        }
        val offsetText = PriceTextFormatter.format(
            binding.priceOffsetInput.text.toString().toDoubleOrNull(),
            decimals = 2
        )
        val spreadText = PriceTextFormatter.format(
            binding.priceSpreadInput.text.toString().toDoubleOrNull(),
            decimals = 2
        )
        val totalAmountText = binding.totalAmountText.text.toString()
        val leverageRatio = tradeInfo?.leverageRatio
        val leverageAmount: String
        val fundReuseAmount: String
        // The ratio is truncated before the test, so a ratio of 0.5 counts as 0 and both amounts
        // show "--".
        if ((leverageRatio?.toInt() ?: 0) > 0) {
            val decimalView1 = binding.leverageFundText.text
            val leverageFund = decimalView1.replace("[^0-9.]".toRegex(), "").toDouble()
            val decimalView2 = binding.fundReuseText.text
            val fundReuse = decimalView2.replace("[^0-9.]".toRegex(), "").toDouble()
            // Leverage amount is the leveraged fund minus the reused fund, e.g. 1234.50 - 200.00 =
            // "1034.50".
            leverageAmount = PriceTextFormatter.formatNumber(leverageFund - fundReuse, decimals = 2)
            fundReuseAmount = binding.fundReuseText.text.toString()
        } else {
            leverageAmount = "--"
            fundReuseAmount = "--"
        }

        TradeDialogs.showOrderConfirmDialog(
            requireActivity(),
            entrustSide,
            stock,
            selectedIndex != -1,
            selectedIndex == 1,
            this.entrustInfo!!,
            accountState!!,
            icebergConfig,
            entrustPrice,
            stopPrice,
            priceText!!,
            offsetText,
            spreadText,
            quantityText,
            totalAmountText,
            currencyHelper.getCurrencyType(getCurrencyCode(), stock.market),
            isAllowFractional(),
            isCashSideValue,
            (detailBinding ?: ExpiryDatePopup.ExpiryOption.of("DAY"))!!,
            expireDate,
            dailyMarginEnabled,
            leverageAmount,
            fundReuseAmount
        ) { id: Long, checked: Boolean, confirmDialog: YXDialog ->
            TradeDialogs.setModifyDoubleCheck(!checked)
            // Quick order wins over SPAC handling, and only when neither is enabled does the order
            // go through placeOrder with the base price and estimate captured before the dialog
            // opened.
            if (tradeConfig?.isQuickOrderEnabled() == true) {
                submitFromDialog(id, confirmDialog)
            } else if (tradeConfig?.isSpacOrderEnabled() == true) {
                handleDialogInput(id, confirmDialog)
            } else {
                placeOrder(
                    entrustSide,
                    id,
                    confirmDialog,
                    basePrice,
                    estimatedValue
                )
            }
        }
    }

    fun updateEntrustInfo(entrustInfo: OrderTypePopup.OrderType?) {
        if (entrustInfo == null) return

        this.entrustInfo = entrustInfo

        val isConditionOrder = entrustInfo.isConditionOrder
        if (isConditionOrder) {
            val isTwoWayOrder = entrustInfo.isTwoWayOrder
            // Two-way condition orders force action type 2; other condition orders keep the
            // fragment's action type.
            if (isTwoWayOrder) {
                set(stock, 2)
            } else {
                set(stock, actionType)
            }
            ViewVisibilityUtils.setVisible(binding.trTotalPriceOrUnit, isTwoWayOrder || dailyMarginEnabled)
        } else if (entrustInfo.isSmartOrder) {
            if (entrustInfo.isSmartBuy) {
                set(stock, 1)
            }
            // If both smart flags are set, the sell call runs last, so action type 2 wins.
            if (entrustInfo.isSmartSell) {
                set(stock, 2)
            }
            binding.trTotalPriceOrUnit.visibility =
                if (dailyMarginEnabled) View.GONE else View.VISIBLE
            if (arrayOf("1", "2").contains(entrustInfo.key)) {
                // Keys "1" and "2" force the percent trigger and hide the trigger-type row.
                binding.rbPercentTrigger.performClick()
                binding.trSmartTriggerPriceType.visibility = View.GONE
            } else {
                binding.trSmartTriggerPriceType.visibility = View.VISIBLE
            }
        } else if (entrustInfo.key == "ODD") {
            set(stock, 2)
            binding.trTotalPriceOrUnit.visibility =
                if (dailyMarginEnabled) View.GONE else View.VISIBLE
        } else {
            set(stock, actionType)
            binding.trTotalPriceOrUnit.visibility =
                if (dailyMarginEnabled) View.GONE else View.VISIBLE
        }

        val currentEntrustInfo = this.entrustInfo
        if (entrustInfo.isConditionOrder xor (currentEntrustInfo?.isConditionOrder ?: false)) {
            refreshTradeMode()
        }

        entrustInfo.apply {
            // The trade-by-amount row appears only for US stocks with the feature on and no
            // reset-after-submit config; either way quantity mode is reselected.
            if (!stock.isUSStock() || !FeatureChecker.check(Feature.ORDER_TRADE_AMOUNT_US) || tradeConfig?.isResetAfterSubmit() == true) {
                binding.trTradeType.visibility = View.GONE
                binding.rbTradeByQuantity.isChecked = true
            } else {
                binding.trTradeType.visibility =
                    if (arrayOf(
                            "LMT",
                            "NIGHT_LMT",
                            "MKT"
                        )
                            .contains(
                                key
                            )
                    ) {
                        // Smart and condition orders never trade by amount, even for LMT,
                        // NIGHT_LMT or MKT.
                        if (isSmartOrder || isConditionOrder) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    } else {
                        View.GONE
                    }
                binding.rbTradeByQuantity.isChecked = true
            }
        }

        binding.tvOrderType.text = entrustInfo.title
        binding.tvSmartOrderLicenseTip.visibility = if (entrustInfo.isSmartOrder) View.VISIBLE else View.GONE

        if (entrustInfo.isConditionOrder) {
            applyPriceType(entrustInfo)
        } else {
            if (entrustInfo.isSmartOrder) {
                quoteInfo?.let { selectedTick ->
                    val price = PriceCalculator.calculate(selectedTick)
                    // A quote that yields no price fills 0.0.
                    fillDefaultPrice(price ?: 0.0)
                }

                binding.percentInput.setText("")
                // Both radio buttons are detached and re-added so the row shows them in the new
                // order.
                binding.llTriggerType.removeAllViews()
                // Type "13" lists the percent option first
                if ("13" == entrustInfo.key) {
                    binding.llTriggerType.addView(binding.rbPercentTrigger)
                    binding.llTriggerType.addView(binding.rbPriceTrigger)
                } else {
                    binding.llTriggerType.addView(binding.rbPriceTrigger)
                    binding.llTriggerType.addView(binding.rbPercentTrigger)
                }
            }
            // Condition orders skip these refreshes; their fields are set through applyPriceType.
            refreshAmountFields()
            refreshPriceInput()
            updateAmountDisplay()
            resetForm()
            updateQuantityFields()
            updateFooterState()
            refreshHints()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 88 triggers a refresh.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == 88) {
            refreshAfterResult()
        }
    }

    override fun setRightText(count: CharSequence) {
        // Empty text and the "--" placeholder leave the quantity untouched; other non-numeric text
        // passes null to setCount.
        if (!TextUtils.isEmpty(count) && !TextUtils.equals(
                count,
                "--"
            )
        ) {
            binding.quantityInput.setCount(count.toString().toDoubleOrNull())
        }
    }

    override fun getCurrentMarket(): String {
        // When quantity is hidden this returns "-1" instead of the price text.
        return if (isQuantityHidden()) "-1" else binding.priceInput.text
    }

    override fun onStockInfoLoaded(stockTradeInfo: StockTradeInfo?) {
        this.tradeInfo = stockTradeInfo
        val leverageRatio = stockTradeInfo?.leverageRatio
        if (leverageRatio != null) {
            // toInt truncates the ratio, so 2.5 shows as "2X".
            binding.leverageRatioText.text = "${leverageRatio.toInt()}X"
        }
        orderViewModel.updateOrderTypes(
            stock.market,
            actionType2,
            isAllowFractional(),
            dailyMarginEnabled,
            stockTradeInfo?.supportNightSession == true
        )
        // The flag is nullable, so only an explicit true refreshes the maximum quantity.
        if (stockTradeInfo != null && stockTradeInfo.isSupportAllowFractionalShares == true) {
            refreshMaxQuantity()
        }
    }

    override fun onRefresh() {
        // Crypto coins keep their inputs without applying quantity limits.
        if (stock.isCryptosCoin()) {
            return
        }
        arrayOf(
            binding.triggerPriceInput,
            binding.priceOffsetInput,
            binding.priceSpreadInput,
            binding.priceInput,
            binding.smartLimitPriceInput,
            binding.percentInput
        ).forEach { applyQuantityLimit(it) }
    }

    protected val isShortSellable: Boolean get() {
        return when  {
            // A symbol matching both checks gets the option rule, because when takes the first
            // match.
            stock.isUSStockOpt() -> return FeatureChecker.check(Feature.OPTION_SHORTSELLING_ACCOUNT_OPEN) || userInfo.currentIsUSOptionAccount()
            stock.isUSStock() -> return FeatureChecker.check(Feature.ORDER_US_SHORT) || userInfo.currentIsUSShortAccount()
            else -> false
        }
    }

    override fun hideLoading() {
        currencyHelper.refreshStock(stock, false)
    }

    protected val quotePermission2: Int get() = userInfo.getQuotePermission(stock.market)

    protected fun openSymbolSearch() {
        if (userInfo.currentIsUSOptionAccount()) {
            OptionChainActivity.start(requireContext(), stock)
        } else if (userInfo.currentIsHKDailyMarginAccount()) {
            startActivity(
                OptIntradayStockActivity.createIntent(
                    requireContext(),
                    stock.market
                )
            )
        } else if (!"usoption".equals(stock.market, ignoreCase = true)) {
            val intent = Intent(requireContext(), SearchActivity::class.java)
            intent.putExtra("key_search_type", 1)
            val markets = arrayListOf<String>()
            if (FeatureChecker.check(Feature.TRADE_ACCOUNT_US)) {
                markets.add("us")
            }
            if (FeatureChecker.check(Feature.TRADE_ACCOUNT_HK)) {
                markets.add("hk")
            }
            if (FeatureChecker.check(Feature.TRADE_ACCOUNT_CN)) {
                markets.add("sh")
                markets.add("sz")
            }
            // A US short account limits the search to "us", replacing every market added above.
            if (userInfo.currentIsUSShortAccount()) {
                markets.clear()
                markets.add("us")
            }
            intent.putStringArrayListExtra("key_search_markets", markets)
            startActivity(intent)
        }
    }

    fun checkTradePassword() {
        if (!userInfo.isTradePassword) {
            UserUtil.showNoTradePwdDialog(
                requireActivity()
            ) { onLoginRequired(this) }
        } else if (UserUtil.isBiometricAuthEnabled()) {
            // Biometric confirmation is used only when biometrics are enabled and the trade lock
            // is on; every other case asks for the trade password.
            if (SecureManager.isTradeBiometricLockOn()) {
                showSecureTradeDialog()
            } else {
                showTradePasswordDialog()
            }
        } else {
            showTradePasswordDialog()
        }
    }

    fun setEntrustSide(entrustSide: String) {
        // The side changes the maximum quantity, so both it and the submit state are refreshed.
        this.orderSide = entrustSide
        refreshMaxQuantity()
        refreshSubmit()
    }
}
