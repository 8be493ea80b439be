package com.fentalor.stock.module.trade

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TableLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.hold.HoldRecordFragment
import com.fentalor.stock.module.trade.hold.model.AssetsModel
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.KeyboardHelper
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.OrderTypeSelector
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import numberutil.parseDouble
import pricing.PriceLimits
import trade.order.dialog.PriceTextFormatter
import tradeconfig.TradeConfig

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {

    companion object {
        /**
         * The caller supplies the concrete fragment. Its arguments are replaced, and the same
         * instance is returned.
         */
        fun newInstance(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // The fragment reads its arguments back under these keys, so both sides must keep them
            // identical. The trade config may be stored as null.
            fragment.arguments = Bundle().apply {
                putParcelable("DATA_STOCK", stock)
                putInt("DATA_ACTION_TYPE", actionType)
                putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            }
            return fragment
        }
    }

    private val items: MutableList<Any> = ArrayList()
    private var orderSide = "B"
    private var selectedIndex = -1
    private var quoteInfo: QuoteInfo? = null
    private val stallFragments: MutableList<Any> = ArrayList()
    protected lateinit var stock: Stock
    private var tradeConfig: TradeConfig? = null
    private var tradeInfo: StockTradeInfo? = null
    private var icebergConfig: InputHelper.TradeLimitState? = null
    private var smartOrderFragment: SmartOrderFragment? = null
    private var entrustPriceType = StallConditionPopup.Condition.fromCode("")
    private var conditionOrderFragment: ConditionOrderFragment? = null
    private var holdRecordFragment: HoldRecordFragment? = null
    protected lateinit var binding: IncludeTradeOrderBinding
    /**
     * Lazy helpers call requireContext(), so they must not be touched before the fragment is
     * attached. This one also reads the lateinit stock, which must already be set.
     */
    private val helperLazy by lazy { StallConditionPopup(requireContext(), stock.market) }
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    private var actionType = 0
    private var currentPage = 0
    private val lazyPriceMenu by lazy { OrderTypePopup(requireContext()) }
    private var keyboardQuoteView: KeyboardBmpQuoteView? = null
    private var keyboardPriceTypeView: KeyboardPriceTypeView? = null
    private var detailBinding: ExpiryDatePopup.ExpiryOption? = null
    protected lateinit var collapsingToolbar: CollapsingToolbarLayout
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var scrollView: NestedScrollView
    protected lateinit var tabLayout: YxSlidingTabLayout
    protected lateinit var viewPager: ViewPager
    private var stallFragment: StallFragment? = null
    private var todayOrderFragment: TodayOrderContainerFragment? = null
    private var pagerAdapter: TradeFragmentPagerAdapter? = null
    private val confirmHelper by lazy { OrderTypeSelector(requireContext()) }
    private var quantityResponse: TradeQuantityResponse? = null
    private val keyboardHelper by lazy { PriceTypeSelector(requireContext()) }
    private val inputHelper by lazy { InputHelper(requireContext()) }
    private var modifyRange: ModifyRangeResponse? = null
    private val marketHolder by lazy { ExpiryDatePopup(requireContext()) }
    private var dailyMarginEnabled = false

    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var emitter: ObservableEmitter<Any>? = null
    private var expireDate: String? = ""
    private var refreshDisposable: Disposable? = null
    /**
     * Feature flags are read once when the fragment is constructed. A change later in its life is
     * not seen.
     */
    private val hidePosition = FeatureChecker.isEnabled(Feature.ORDER_HIDE_POSITION_US)//是否开通隐藏头寸
    private val fractionalEnabled = FeatureChecker.isAnyEnabled(Feature.ORDER_BEFORE_AFTER_LIMIT_US, Feature.ORDER_SMART_BEFORE_AFTER_LIMIT_US, Feature.ORDER_BAN_AFTER_LIMIT_US)
    private val tipHelper by lazy { KeyboardHelper.defaults(requireContext()) }
    private var minStep: String? = "0.00000001"
    /**
     * Scoped to the activity, so every fragment in the same activity shares this model instance.
     */
    private val assetsModel by lazy {
        ViewModelProvider(
            requireActivity()
        )[AssetsModel::class.java]
    }


    private fun showTouchIdTip() {
        // Without an Activity context no dialog is shown and the confirm callback never runs.
        if (context !is Activity) return
        Tip.showConfirmDialog(
            context as Activity, getString(R.string.tips_title),
            getString(R.string.face_touch_id_have_change_tips_1)
        ) {
            onBiometricChangeConfirmed()
        }

    }

    private fun isMarketOpen(quoteInfo: QuoteInfo?): Boolean {
        // The status is read from the fragment's current quote, not from the argument.
        val status = this.quoteInfo?.market_status_info?.status ?: 0
        // A missing quote or status counts as 0, which falls outside 2..6, so the market is
        // treated as closed.
        return status in 2..6
    }

    /**
     * 更新提示信息UI（触发价和预计）
     */
    private fun updateSmartTriggerTip() {
        // Only smart orders get a tip. For any other order type the tip view is left exactly as it
        // was.
        if (entrustInfo?.isSmartOrder() == true) {
            val mInputCutTv = binding.etTriggerPrice.text.toString()
            // Empty or unparseable input counts as 0.0, so it fails every "> 0" check below.
            val mInputCut = mInputCutTv.parseDouble() ?: 0.0
            val mInputPriceTv = binding.etEntrustPrice.text.toString()
            val mInputPrice = mInputPriceTv.parseDouble() ?: 0.0
            val isSelectedCutTs = binding.cbTriggerPrice.isChecked
            val isCanSetPrice = accountState?.isLimitOrder() == true
            val isTriggerCutOk: Boolean
            // With the trigger box ticked, stop orders always pass. Smart triggers need a trigger
            // at or above the reference price, and other types need one at or below it. Unticked,
            // any positive trigger passes.
            val isTriggerPriceOk = if (isSelectedCutTs) {
                isTriggerCutOk = if (entrustInfo?.isProfitOrLossStop() == true) {
                    true
                } else if (entrustInfo?.isSmartTrigger() == true) {
                    // Without a quote the reference price becomes 0.0, so any positive trigger
                    // passes this check and fails the one below.
                    mInputCut >= (quoteInfo?.let { PriceLimits.getReferencePrice(it) } ?: 0.0)
                } else {
                    mInputCut <= (quoteInfo?.let { PriceLimits.getReferencePrice(it) } ?: 0.0)
                }
                isTriggerCutOk
            } else {
                isTriggerCutOk = mInputCut > 0
                isTriggerCutOk
            }
            // A limit price type also needs a positive entrust price. Other price types rely on
            // the trigger check alone.
            val isSetCanPriceOk = if (isCanSetPrice) {
                isTriggerPriceOk && mInputPrice > 0
            } else {
                isTriggerPriceOk
            }
            if (entrustInfo?.isProfitOrLossStop() == true) {
                // 止盈止损
                val positionPrice = (if (entrustInfo?.key == "13") {
                    val tradeConfig = tradeConfig
                    val excepotionList = tradeConfig?.holdingInfo?.exceptionText
                    if (excepotionList?.isNotEmpty() == true) {
                        0.0
                    } else {
                        getCostPrice() ?: 0.0
                    }
                } else {
                    getCostPrice() ?: 0.0
                })
                // A position price of exactly 0.0 is shown as "--" rather than formatted as zero.
                val currentPosition = if (positionPrice == 0.0) "--" else PriceTextFormatter.format(
                    positionPrice, decimalPoint = 3
                )
                val predictionEstimate = calculateEstimatedValue()
                val predictionValue = if (entrustInfo?.key == "13") {
                    val predictionValue = calculateEstimatedValue()
                    val isDing = binding.cbTrailingRatio.isChecked == true
                    val buyPrice = PriceLimits.getReferencePrice(quoteInfo) ?: 0.0
                    val line = tradeConfig?.holdingInfo?.previousClose
                    val previousClose = line?.parseDouble() ?: 0.0
                    // The base is the higher of reference price and previous close. With 10.2 and
                    // 10.0, the base is 10.2.
                    val basePrice = maxOf(buyPrice, previousClose)

                    // An empty or zero trigger shows "--" whatever the estimate is. Ticked, the
                    // estimate is a ratio: 0.05 gives 10.2 × 0.95 = 9.69. Unticked, it is an
                    // amount: 0.3 gives 10.2 − 0.3 = 9.9.
                    if (mInputCut != 0.0) if (isDing) {
                        PriceTextFormatter.format(
                            basePrice * (1 - predictionValue),
                            decimalPoint = 3
                        )
                    } else {
                        PriceTextFormatter.format(basePrice - predictionValue, decimalPoint = 3)
                    } else "--"
                } else {
                    if (predictionEstimate == 0.0) "--" else PriceTextFormatter.format(
                        predictionEstimate, decimalPoint = 3
                    )
                }

                // With exception text present, the holding-price prefix is dropped and only the
                // target line is shown.
                val isException =
                    tradeConfig?.holdingInfo?.exceptionText?.isNotEmpty() == true
                binding.tvSmartTriggerPriceTip.visibility = View.VISIBLE
                binding.tvSmartTriggerPriceTip.setTextColor(ResUtils.getTopColor(R.color.textColorDefault))
                // Only keys "1", "2" and "13" produce text. Any other stop key shows "--".
                binding.tvSmartTriggerPriceTip.text = when (entrustInfo?.key) {
                    "1" -> {
                        if (isException) ResUtils.getTopString(R.string.price_up_to) + predictionValue + getCurrencyLabel()
                        else ResUtils.getTopString(R.string.current_hold_price) + currentPosition + "," + ResUtils.getTopString(
                            R.string.price_up_to
                        ) + predictionValue + getCurrencyLabel()
                    }

                    "2" -> {
                        if (isException) ResUtils.getTopString(R.string.price_down_to) + predictionValue + getCurrencyLabel()
                        else ResUtils.getTopString(R.string.current_hold_price) + currentPosition + "," + ResUtils.getTopString(
                            R.string.price_down_to
                        ) + predictionValue + getCurrencyLabel()
                    }

                    "13" -> {
                        if (isException) ResUtils.getTopString(R.string.current_stop_price) + predictionValue + getCurrencyLabel()
                        else ResUtils.getTopString(R.string.current_hold_price) + currentPosition + "," + ResUtils.getTopString(
                            R.string.current_stop_price
                        ) + predictionValue + getCurrencyLabel()
                    }

                    else -> "--"
                }
            } else {
                if (isSelectedCutTs) {
                    val reds = if (isSetCanPriceOk) {
                        R.color.textColorDefault
                    } else {
                        R.color.text_color_tips
                    }
                    // The tip is shown only for a non-empty trigger that fails validation. It is
                    // hidden both when valid and when the field is empty.
                    binding.tvSmartTriggerPriceTip.visibility = if (isSetCanPriceOk || binding.etTriggerPrice.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    binding.tvSmartTriggerPriceTip.setTextColor(ResUtils.getTopColor(reds))
                    binding.tvSmartTriggerPriceTip.text = if (entrustInfo?.isSmartTrigger() == true) {
                        getString(R.string.trigger_price_lower_than_now_price)
                    } else {
                        getString(R.string.trigger_price_higher_than_now_price)
                    }
                } else {
                    // Without the trigger box the tip is always visible, and a zero estimate is
                    // shown as "--".
                    val estimatedValue = calculateEstimatedValue()

                    val currencyText = getCurrencyHelper().getOrderText(
                        stock.info?.getCurrency() ?: 0, stock.market
                    )

                    val currencyHelper =
                        if (estimatedValue == 0.0) "--" else PriceTextFormatter.format(
                            estimatedValue, decimalPoint = 3
                        )

                    // Smart triggers use the "up to" wording and all other smart types use "down
                    // to".
                    val hintText = when (entrustInfo?.isSmartTrigger() == true) {
                        true -> {
                            String.format(
                                "%s%s%s",
                                getString(R.string.price_up_to),
                                currencyHelper,
                                currencyText
                            )
                        }

                        false -> {
                            String.format(
                                "%s%s%s",
                                getString(R.string.price_down_to),
                                currencyHelper,
                                currencyText
                            )
                        }
                    }
                    binding.tvSmartTriggerPriceTip.text = hintText
                    val reds = R.color.textColorDefault
                    binding.tvSmartTriggerPriceTip.visibility = View.VISIBLE
                    binding.tvSmartTriggerPriceTip.setTextColor(ResUtils.getTopColor(reds))
                }
            }
        }
    }

    // Toggles the selection state and hides the info table while the toggle is selected.
    private fun onInfoTableToggleClick(view: View) {
        view.isSelected = !view.isSelected
        val root: TableLayout = binding.layoutOrderInfo.root
        ViewVisibilityUtils.setVisible(root, !view.isSelected)
    }

    private fun onSubmitClick(view: View) {
        checkTradePassword()
    }

    private fun onOrderTypeClick(view: View) {
        // The popup is created once and reused. The callback is reassigned on every click,
        // replacing the previous one.
        confirmHelper.setCallback { index, type -> onOrderTypeSelected(index, type) }
        confirmHelper.showAsDropDown(view)
    }

}
