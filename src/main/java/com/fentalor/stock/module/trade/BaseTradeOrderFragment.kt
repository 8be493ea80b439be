/*
 * Drives a stock order-entry screen. It reads the stock, the opening side and an optional trade
 * config from the arguments, then builds the order form: order type, price type, validity,
 * quantity or amount, and trigger fields. Below the form sits a pager of tabs (order book,
 * holdings, today's orders, condition orders and smart orders). The host activity's
 * OrderTradeView, reached through currencyHelper, loads data and reports back through
 * onQuoteUpdated, onStockInfoLoaded, onQuantityLoaded and onModifyRangeLoaded. These callbacks
 * store quoteInfo, tradeInfo, quantityResponse and modifyRange, which nearly every refresh method
 * reads together with entrustInfo and accountState. A buy or sell tap runs a price-unit check, a
 * trade-login check, risk confirmations and a summary dialog before placeOrder, modifyOrder or
 * cancelOrder sends the request.
 */
package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.core.view.forEachIndexed
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import callback.CommentSelection
import callback.InvokeCallback
import callback.ResultCallback
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeMaxInfoBinding
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.quote.optional.OptIntradayStockActivity
import com.fentalor.stock.module.quote.search.SearchActivity
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.hold.HoldRecordFragment
import com.fentalor.stock.module.trade.hold.model.AssetsModel
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.OrderTradeView
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeEventDispatcher
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.TradeOrderPresenter
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.ExpiryDatePopup.ExpiryOption
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.KeyboardHelper
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.OrderTypePopup.OrderType
import com.fentalor.stock.module.trade.views.OrderTypeSelector
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.PriceTypeSelector.PriceTypeItem
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.StallConditionPopup.ConditionItem
import com.fentalor.stock.module.option.OptionChainActivity
import com.fentalor.stock.module.user.AccountSafeActivity
import com.fentalor.stock.module.user.SetTradePwdActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.fentalor.stock.views.TradeInputViewV3
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.keyboard.Keyboard
import com.fentalor.stock.views.keyboard.KeyboardController
import com.fentalor.stock.views.keyboard.KeyboardView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import event.ConditionCountEvent
import event.HoldCountEvent
import event.OrderCountEvent
import event.SmartCountEvent
import event.StockEvent
import feature.FeatureChecker
import formatter.QuoteFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import trade.order.dialog.PriceTextFormatter
import trade.order.dialog.TradeDialogs
import trade.order.dialog.getRealPriceAsk
import trade.order.dialog.getRealPriceBid
import trade.order.dialog.getRealPriceNow
import tradeconfig.TradeConfig


/**
 * This class never assigns the protected lateinit fields binding, tabLayout, viewPager,
 * collapsingToolbar, appBarLayout and scrollView. initBaseView calls initContent and then reads
 * most of them at once, so they must be set by the time initContent returns, or a lateinit access
 * throws.
 */
abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {
    companion object {
        const val DATA_STOCK = "DATA_STOCK"
        const val DATA_TRADE_CONFIG = "DATA_TRADE_CONFIG"
        const val DATA_ACTION_TYPE = "DATA_ACTION_TYPE"

        /**
         * Stores the three values under the keys that initBaseView reads back. tradeConfig may be
         * null. Every tradeConfig?.isX() == true check then fails, so the screen runs with no
         * preset, no locks and no modify or cancel path.
         */
        fun <T : BaseTradeOrderFragment<*>> newInstance(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: T
        ): T {
            val args = Bundle()
            args.putParcelable(DATA_STOCK, stock)
            args.putInt(DATA_ACTION_TYPE, actionType)
            args.putParcelable(DATA_TRADE_CONFIG, tradeConfig)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The sell button is wired to this handler. A sell tap therefore runs setupSellButton: the
     * price-unit check, then the trade-login check, then checkAndSubmit("S").
     */
    private fun onRefreshClick(it: View) {
        setupSellButton()
    }

    /**
     * rb_allow gives 1 and any other checked id gives 0. updateFooterState overwrites the value
     * whenever it lays out the row. placeOrder sends "AB" only for 1, and the confirm dialog reads
     * it to show whether the row exists and which choice is made.
     */
    private fun onFractionalChanged(group: RadioGroup, checkedId: Int) {
        selectedIndex = if (checkedId == R.id.rb_allow) 1 else 0
    }

    private fun openRiskDisclosure2() {
        CommonWebViewActivity.start(requireActivity(), "", HttpDomainPath.buildWebUrl("/hqzx/market/risk-disclosure.html#/?type=1"))
    }

    /**
     * The callback is set again on every show, so a pick always goes to applyValidity, which
     * stores expiryOption and toggles the expiry-date row.
     */
    private fun showFloorMenu(anchor: View?) {
        expiryDatePopup.setCallback { pos, item ->
            onExpiryOptionSelected(pos, item as ExpiryDatePopup.ExpiryOption)
        }
        expiryDatePopup.showAsDropDown(anchor)
    }

    /**
     * Request code 88 is the one onActivityResult checks before it re-reads the saved custom
     * quantities through refreshAfterResult.
     */
    private fun openCustomQuantity(anchor: View?) {
        startActivityForResult(CustomQuantityActivity.newIntent(requireContext()), 88)
    }

    private fun showPriceMenu(view: View) {
        stallConditionPopup.setCallback { _, item -> updatePriceInput(item as StallConditionPopup.ConditionItem) }
        stallConditionPopup.showAsDropDown(view)
    }

    private fun onAllowChanged(group: RadioGroup, checkedId: Int) {
        refreshAmountFields()
    }

    private fun showExpireDatePicker(view: View) {
        val gtdExpireDay = TradeConfigManager.getGtdExpireDay()
        // A configured GTD day count of zero or less falls back to a 180-day limit for the picker.
        // The chosen date goes into expireDate, which placeOrder sends only when the validity is
        // GTD.
        val maxDays = if (gtdExpireDay <= 0) 180 else gtdExpireDay
        TradeDialogs.showValidDateSelectDialog(requireActivity(), expireDate ?: "", maxDays) { date ->
            expireDate = date
            binding.tvExpiryDate.text = date
        }
    }

    private fun onExpiryOptionSelected(position: Int, option: ExpiryDatePopup.ExpiryOption) {
        applyValidity(option)
    }

    private fun showInputPopup(inputView: TradeInputViewV3, view: View) {
        // Focus is cleared first because the priceInput watcher resets the price type to ""
        // whenever its text changes while the field holds focus.
        inputView.editText.clearFocus()
        stallConditionPopup.setCallback { _, item -> updatePriceInput(item as StallConditionPopup.ConditionItem) }
        stallConditionPopup.showAsDropDown(view)
    }

    private fun dismissDialog(dialog: YXDialog, it: View?) {
        dialog.dismiss()
    }

    private fun onBcanHkClick(v: View?) {
        // This also runs for the tap that onResume simulates after a trade login. Both branches
        // end in updateSubmitButtons, which relabels the buttons and refreshes the max quantities.
        if (FeatureChecker.isEnabled(Feature.ORDER_BCAN_HK)) {
            // With the flag off, the BCAN check is skipped and the buttons are refreshed directly.
            TradeDialogs.checkBcanBeforeTrade(requireActivity(), stock.market) { updateSubmitButtons() }
        } else {
            updateSubmitButtons()
        }
    }

    /**
     * Observable.create runs this as soon as initBaseView subscribes, so the emitter exists before
     * any count event or tab change calls onNext on it.
     */
    private fun storeEmitter(it: ObservableEmitter<Int>) {
        emitter = it
    }

    private fun showDropdownFor(v: View) {
        orderTypePopup.setCallback { _, orderType -> updateEntrustInfo(orderType as OrderTypePopup.OrderType) }
        orderTypePopup.showAsDropDown(v)
    }

    private fun showOutsideDescriptionDialog(v: View) {
        // With the ban-after-limit flag on, the dialog uses the pre-hours-only layout. The confirm
        // button only dismisses it.
        val dialog: YXDialog = Tip.createDialogFromLayout(requireActivity(), if (FeatureChecker.isEnabled(Feature.ORDER_BAN_AFTER_LIMIT_US)) R.layout.dialog_outside_description_only_pre else R.layout.dialog_outside_description, false)
        dialog.getView<View>(R.id.tv_confirm).setOnClickListener { view: View? ->
            dismissDialog(dialog, view) }
        dialog.show()
    }

    private fun showRiskTips(it: View?) {
        Tip.showFullConfirmDialog(requireActivity(), getString(R.string.risk_tips),
                getString(R.string.smart_order_license_content),
                getString(R.string.i_know), null, null, null, 0,
                true, 8388611)
    }

    private fun showTimeInForceTip(v: View) {
        Tip.showFullConfirmDialog(requireActivity(), ResUtils.getTopString(R.string.time_in_force), ResUtils.getTopString(R.string.gtc_gtd_expiry_date_tips), ResUtils.getTopString(R.string.i_know), null, null, null, 0, true, 8388611)
    }

    // Unless the amount mode is on or the order is AMO, picks the first max-buy option when it is shown.
    private fun onConfirmClick(it: View) {
        if (binding.rbTradeByAmount.isChecked || entrustInfo?.key == "AMO") {
            return
        }
        // getChildAt(0) returns null when the option group has no children. runCatching swallows
        // the resulting exception, so the tap then does nothing.
        kotlin.runCatching {
            if (binding.trMaxBuy.visibility == View.VISIBLE) {
                binding.maxBuyOptions.getChildAt(0).performClick()
            }
        }
    }

    /**
     * Tab titles, kept index-aligned with stallFragments. The count event handlers find a
     * fragment's index in stallFragments and rewrite the title at the same index.
     */
    private val items: MutableList<String> = ArrayList()
    /**
     * Holds "B" or "S". It colours the modify-info quantities, picks the row layout in
     * refreshMaxQuantity for TradeOrderSimpleFragment, and is the side that runWithTradeCheck
     * passes to checkAndEntrust for modify and cancel configs.
     */
    private var orderSide = "B"
    // 盘前盘后选择：-1 不显示，0 不允许，1 允许
    private var selectedIndex = -1
    protected var quoteInfo: QuoteInfo? = null
    private val stallFragments: MutableList<Fragment> = ArrayList()
    protected lateinit var stock: Stock
    protected var tradeConfig: TradeConfig? = null
    /**
     * Set by onStockInfoLoaded and null until then. Readers fall back to a market status of 0, a
     * currency of 0, a multiplier of 1 and no fractional-share support.
     */
    private var tradeInfo: StockTradeInfo? = null
    /**
     * The chosen iceberg option. It is null while the iceberg row is hidden, and placeOrder sends
     * its maxFloor only for US non-condition orders with the hide-position feature on.
     */
    private var icebergConfig: InputHelper.TradeLimitState? = null
    private lateinit var stallFragment: StallFragment
    private lateinit var holdRecordFragment: HoldRecordFragment
    private lateinit var todayOrderFragment: TodayOrderContainerFragment
    private lateinit var conditionOrderFragment: ConditionOrderFragment
    private lateinit var smartOrderFragment: SmartOrderFragment
    // 选中价格类型："5" 最新价，"1" 买一，"3" 卖一
    private var entrustPriceType: StallConditionPopup.ConditionItem = StallConditionPopup.ConditionItem.createByCode("")
    protected lateinit var binding: IncludeTradeOrderBinding
    private val stallConditionPopup by lazy { StallConditionPopup(requireContext(), stock.market) }
    /**
     * The price type for smart and condition orders. checkAndEntrust returns silently while it is
     * null; ensureHoldInfo fills the market default, and bindOrderInfo replaces it with the user's
     * pick.
     */
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    /**
     * The opening side from the arguments. updateTitle maps 1 to the buy title and 2 to the sell
     * title. onQuoteUpdated skips the default quantity when it is 2. updateEntrustInfo falls back
     * to it for plain and one-way condition orders.
     */
    protected var actionType = 0
    // The current side, which order types may change from the opening actionType.
    private var actionType2 = 0
    private val orderTypePopup by lazy { OrderTypePopup(requireContext()) }
    private var keyboardBmpQuoteView: KeyboardBmpQuoteView? = null
    private var keyboardPriceTypeView: KeyboardPriceTypeView? = null
    private var expiryOption: ExpiryDatePopup.ExpiryOption? = null
    protected lateinit var collapsingToolbar: CollapsingToolbarLayout
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var scrollView: NestedScrollView
    protected lateinit var tabLayout: YxSlidingTabLayout
    protected lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: TradeFragmentPagerAdapter
    private val orderTypeSelector by lazy { OrderTypeSelector(requireContext()) }
    /**
     * The max buy, sell and short figures from onQuantityLoaded. set() clears it on a side change,
     * and refreshMaxQuantity shows "--" in every info cell while it is null.
     */
    private var quantityResponse: TradeQuantityResponse? = null
    private val priceTypeSelector by lazy { PriceTypeSelector(requireContext()) }
    private val inputHelper by lazy { InputHelper() }
    /**
     * The allowed quantity range for modifying a pending order, from onModifyRangeLoaded. When a
     * modify config is active, refreshMaxQuantity takes all three max values from its
     * modifiedUpperQty.
     */
    private var modifyRange: ModifyRangeResponse? = null
    private val expiryDatePopup by lazy { ExpiryDatePopup(requireContext()) }
    /**
     * Read from the user info in initBaseView. When true, it hides the validity row, swaps several
     * info rows, and blocks checkAndEntrust until trade info has arrived.
     */
    private var dailyMarginEnabled = false

    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var emitter: ObservableEmitter<Int>? = null
    /**
     * A yyyy-MM-dd string. refreshHints resets it to the config date or to tomorrow,
     * fillOrderFields only moves it later, and placeOrder sends it only with GTD validity.
     */
    private var expireDate: String? = ""
    private var refreshDisposable: Disposable? = null
    /**
     * Evaluated once, when the fragment is constructed, so a flag change takes effect only on a
     * new instance.
     */
    private val hidePosition = FeatureChecker.isEnabled(Feature.ORDER_HIDE_POSITION_US)//是否开通隐藏头寸
    /**
     * If any one of the three flags is on, US stocks get the pre/after-hours row. With all three
     * off, updateFooterState hides the row and sets selectedIndex to -1.
     */
    private val fractionalEnabled = FeatureChecker.isAnyEnabled(Feature.ORDER_BEFORE_AFTER_LIMIT_US, Feature.ORDER_SMART_BEFORE_AFTER_LIMIT_US, Feature.ORDER_BAN_AFTER_LIMIT_US)
    private val keyboardHelper by lazy { KeyboardHelper(requireContext()) }
    /**
     * Used for crypto only. getStepSize overwrites it with the trading unit whenever trade info is
     * present, so this value applies until the first trade info arrives.
     */
    private var minStep: String? = "0.00000001"
    /**
     * Scoped to the activity through ViewModelProvider(requireActivity()), so fragments of the
     * same activity share one asset load.
     */
    private val assetsModel by lazy {
        ViewModelProvider(
            requireActivity()
        )[AssetsModel::class.java]
    }


    private fun showTouchIdTip() {
        // With no Activity context, nothing is shown. Confirming the dialog opens the trade
        // password dialog.
        if (context !is Activity) return
        Tip.showConfirmDialog(
            context as Activity, getString(R.string.tips_title),
            getString(R.string.face_touch_id_have_change_tips_1), getString(R.string.confirm),
            { showTradePasswordDialog() }, null, null, false
        )

    }

    private fun isMarketOpen(quoteInfo: QuoteInfo?): Boolean {
        // The status is read from the fragment's current quote, not from the argument.
        val status = tradeInfo?.marketStatus ?: 0
        // Statuses 2 to 6 inclusive count as open. A missing trade info reads as 0 and so as
        // closed.
        return status in 2..6
    }

    /**
     * 更新提示信息UI（触发价和预计）
     */
    private fun updateSmartTriggerTip() {
        // Runs only for smart orders. The tip shows the hold price and projected price for
        // profit/loss stops; for other smart orders it shows a warning or an estimate depending on
        // the trigger mode.
        if (entrustInfo?.isSmartOrder() == true) {
            val mInputCutTv = binding.triggerValueInput.text.toString()
            val mInputCut = mInputCutTv.toDoubleOrNull() ?: 0.0
            val mInputPriceTv = binding.smartLimitPriceInput.text.toString()
            val mInputPrice = mInputPriceTv.toDoubleOrNull() ?: 0.0
            val isSelectedCutTs = binding.rbPriceTrigger.isChecked
            val isCanSetPrice = accountState?.isLimitOrder() == true
            val isTriggerCutOk: Boolean
            // In price mode the trigger must sit on the right side of the latest price: at or
            // above it for a smart trigger, at or below it otherwise. A profit/loss stop always
            // passes. In percent mode any value above 0 passes. Example: latest 10.00, smart
            // trigger, input 9.80 fails.
            val isTriggerPriceOk = if (isSelectedCutTs) {
                isTriggerCutOk = if (entrustInfo?.isProfitOrLossStop() == true) {
                    true
                } else if (entrustInfo?.isSmartTrigger() == true) {
                    mInputCut >= (getRealPriceNow(quoteInfo) ?: 0.0)
                } else {
                    mInputCut <= (getRealPriceNow(quoteInfo) ?: 0.0)
                }
                isTriggerCutOk
            } else {
                isTriggerCutOk = mInputCut > 0
                isTriggerCutOk
            }
            // A limit price type also needs a limit price above 0 before the check counts as
            // passed.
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
                val currentPosition = if (positionPrice == 0.0) "--" else PriceTextFormatter.formatPrice(
                    positionPrice, decimals = 3
                )
                val predictionEstimate = calculateEstimatedValue()
                // For key "13", the projected price starts from the higher of the latest price and
                // the previous close. Example: latest 50, previous close 48, so the base is 50.
                // Percent mode with 5 gives 50 × (1 − 0.05) = 47.5; price mode with 2 gives 48. An
                // empty trigger prints "--".
                val predictionValue = if (entrustInfo?.key == "13") {
                    val predictionValue = calculateEstimatedValue()
                    val isDing = binding.rbPercentTrigger.isChecked == true
                    val buyPrice = getRealPriceNow(quoteInfo) ?: 0.0
                    val line = tradeConfig?.holdingInfo?.previousClose
                    val previousClose = line?.toDoubleOrNull() ?: 0.0
                    val basePrice = maxOf(buyPrice, previousClose)

                    if (mInputCut != 0.0) if (isDing) {
                        PriceTextFormatter.formatPrice(
                            basePrice * (1 - predictionValue),
                            decimals = 3
                        )
                    } else {
                        PriceTextFormatter.formatPrice(basePrice - predictionValue, decimals = 3)
                    } else "--"
                } else {
                    if (predictionEstimate == 0.0) "--" else PriceTextFormatter.formatPrice(
                        predictionEstimate, decimals = 3
                    )
                }

                // With an exception on the holding, each message drops the "current hold price"
                // part and shows only the projected price.
                val isException =
                    tradeConfig?.holdingInfo?.exceptionText?.isNotEmpty() == true
                binding.tvSmartTriggerPriceTip.visibility = View.VISIBLE
                binding.tvSmartTriggerPriceTip.setTextColor(ResUtils.getTopColor(R.color.textColorDefault))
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
                // In price mode the tip is a warning only. It stays hidden while the check passes
                // or the trigger field is empty, and otherwise shows in the tip colour.
                if (isSelectedCutTs) {
                    val reds = if (isSetCanPriceOk) {
                        R.color.textColorDefault
                    } else {
                        R.color.text_color_tips
                    }
                    binding.tvSmartTriggerPriceTip.visibility = if (isSetCanPriceOk || binding.triggerValueInput.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    binding.tvSmartTriggerPriceTip.setTextColor(ResUtils.getTopColor(reds))
                    binding.tvSmartTriggerPriceTip.text = if (entrustInfo?.isSmartTrigger() == true) {
                        getString(R.string.trigger_price_lower_than_now_price)
                    } else {
                        getString(R.string.trigger_price_higher_than_now_price)
                    }
                } else {
                    val estimatedValue = calculateEstimatedValue()

                    // This call reads the class property currencyHelper; the local val of the same
                    // name below is not yet in scope here.
                    val currencyText = currencyHelper.getOrderText(
                        getCurrencyCode(), stock.market
                    )

                    // The local holds the formatted estimate. An estimate of 0 prints as "--".
                    val currencyHelper =
                        if (estimatedValue == 0.0) "--" else PriceTextFormatter.formatPrice(
                            estimatedValue, decimals = 3
                        )

                    // The smart-trigger case reads "price up to", every other smart order "price
                    // down to". Both are followed by the estimate and the currency label.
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
        // The selected state is the toggle: selected hides layoutOrderInfo, and a second tap shows
        // it again. initBaseView sets the quantity input's setting icon selected at start.
        view.isSelected = !view.isSelected
        val root: TableLayout = binding.layoutOrderInfo
        ViewVisibilityUtils.setVisible(root, !view.isSelected)
    }

    private fun onSubmitClick(view: View) {
        checkTradePassword()
    }

    private fun onOrderTypeClick(view: View) {
        orderTypeSelector.setCallback { _, type -> applyPriceType(type as OrderTypePopup.OrderType) }
        orderTypeSelector.showAsDropDown(view)
    }



    // True when the entered price reaches the upper percentage of the reference price,
    // or, if a lower percentage is given, falls to or below it.
    private fun isPriceWithinRange(quoteValue: Int, isSell: Int?): Boolean {
        // Returns false when there is no quote, the price field is empty, or the quote has neither
        // simple nor full data.
        val quote = quoteInfo ?: return false

        val inputText = binding.priceInput.text
        if (TextUtils.isEmpty(inputText)) return false
        val amount = inputText.toDouble()

        // The reference is the stop-surplus input for a two-way order, the trigger input for other
        // condition orders, and the latest price otherwise.
        val refPrice = if (entrustInfo?.isTwoWayOrder == true) {
            binding.stopSurplusPriceInput.text.toDoubleOrNull() ?: 0.0
        } else if (entrustInfo?.isConditionOrder == true) {
            binding.triggerPriceInput.text.toDoubleOrNull() ?: 0.0
        } else when {
            quote.isSimpleQuoteHours -> quote.simple_quote.now
            quote.quote_data != null -> quote.quote_data.now
            else -> return false
        }

        // Example: reference 10, quoteValue 110. Without isSell, a price of 11 or more returns
        // true. With isSell 90, a price of 9 or less also returns true.
        return if (isSell != null) {
            amount >= quoteValue / 100.0 * refPrice || (amount <= refPrice * (isSell / 100.0))
        } else {
            amount >= refPrice * (quoteValue / 100.0)
        }
    }

    private fun refreshHints() {
        // The help icon next to the order-type title is shown only when the order is not smart;
        // onOrderTypeHelpClick opens the order type's web page.
        if (entrustInfo?.isSmartOrder == true) {
            binding.tvOrderTypeTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            binding.tvOrderTypeTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tip_normal, 0)
        }
        // When updateOptions returns false, the validity and expiry date stay as they are.
        if (!expiryDatePopup.updateOptions(stock.market, entrustInfo, isAllowFractional, dailyMarginEnabled, userInfo.currentIsUSShortAccount())) {
            return
        }

        val config = tradeConfig
        // A config validity wins over the market default. Its expiry date is used if non-empty,
        // otherwise tomorrow's date.
        val resolved = if (config != null && config.validity.isNotEmpty()) {
            ExpiryDatePopup.ExpiryOption.of(config.validity)
        } else {
            ExpiryDatePopup.defaultExpiry(stock.market, entrustInfo, isAllowFractional)
        }

        val tomorrow = DateUtil.plusDate(1, Date())
        if (config != null && config.validity.isNotEmpty()) {
            expireDate = config.expiryDate.ifEmpty { null } ?: DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.tvExpiryDate.setText(expireDate)
        } else {
            expireDate = DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.tvExpiryDate.setText(expireDate)
        }
        applyValidity(resolved)

        // The row is hidden after the validity has been applied, so expiryOption is still set for
        // crypto and daily-margin accounts.
        if (stock.isCryptosCoin || dailyMarginEnabled) {
            ViewVisibilityUtils.gone(binding.trOrderValidity)
        }
    }

    private fun resetAfterSubmit() {
        // Does nothing unless the config carries a validity.
        if (tradeConfig?.validity.isNullOrEmpty()) return

        modifyRange = null
        // A competitive or market order takes the latest quote price, other orders the typed
        // price. A missing or zero price calls onCancelled instead of submitEntrust.
        val priceStr = if (entrustInfo?.isCompeteOrMarket == true) {
            getRealPriceNow(quoteInfo)?.toString()
        } else binding.priceInput.text
        if (priceStr.isNullOrEmpty()) {
            currencyHelper.onCancelled()
            return
        }

        val tradePrice = priceStr.toDouble()
        if (tradePrice == 0.0) {
            currencyHelper.onCancelled()
            return
        }

        val validity = tradeConfig?.validity
        currencyHelper.submitEntrust(
            stock, validity, binding.quantityInput.unit.toLong(), tradePrice, false
        )
    }

    /**
     * Applies a picked price type and then runs the same refresh chain as applyPriceType, starting
     * at refreshPriceInput.
     */
    private fun bindOrderInfo(info: PriceTypeSelector.PriceTypeItem?) {
        if (info == null) return
        accountState = info
        binding.tvSmartEntrustPriceType.setText(accountState?.title)
        refreshPriceInput()
        updateAmountDisplay()
        resetForm()
        refreshMaxQuantity()
        updateFooterState()
        refreshHints()
    }

    private fun registerEventListeners() {
        // Each count handler ignores events for other markets and tabs that were never added. It
        // rebuilds the title and pushes a tick only when the title changed, and the throttled
        // stream then redraws the tab strip.
        subscribeEvent(HoldCountEvent::class.java) { event ->
            if (event.market != stock.market) return@subscribeEvent

            val idx = stallFragments.indexOf(holdRecordFragment)
            if (idx < 0) return@subscribeEvent
            val newTitle = if (event.count == 0) {
                getString(R.string.hold)
            } else getString(R.string.hold_amount, event.count)
            if (items[idx] != newTitle) {
                items[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(OrderCountEvent::class.java) { event ->
            if (event.market != stock.market) return@subscribeEvent

            val idx = stallFragments.indexOf(todayOrderFragment)
            if (idx < 0) return@subscribeEvent

            // The plain title is chosen by total alone. Example: count 2, total 5 gives the "today
            // order amount" string filled with 2 and 5; a total of 0 gives the bare title even if
            // count is non-zero.
            val newTitle = if (event.total == 0) {
                getString(R.string.today_order)
            } else getString(R.string.today_order_amount, event.count, event.total)

            if (items[idx] != newTitle) {
                items[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(ConditionCountEvent::class.java) { event ->
            if (event.market != stock.market) return@subscribeEvent

            val idx = stallFragments.indexOf(conditionOrderFragment)
            if (idx < 0) return@subscribeEvent
            val newTitle = if (event.count == 0) {
                getString(R.string.condition_order)
            } else getString(R.string.condition_order_amount, event.count)
            if (items[idx] != newTitle) {
                items[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(SmartCountEvent::class.java) { event ->
            if (event.market != stock.market) return@subscribeEvent

            val idx = stallFragments.indexOf(smartOrderFragment)
            if (idx < 0) return@subscribeEvent
            val newTitle = if (event.count == 0) {
                getString(R.string.title_smart_order)
            } else String.format("%s(%s)", getString(R.string.title_smart_order), event.count)
            if (items[idx] != newTitle) {
                items[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        // A stock picked on the search that tv_stock opens turns the open screen to it, on its side.
        subscribeEvent(StockEvent::class.java) { event ->
            event.stock?.let { (activity as? TradeOrderActivity)?.openTrade(it, actionType, null) }
        }
    }

    /** tv_stock: the stock's name (once its quote gives it) and code. */
    private fun showStock() {
        // With no name yet only the code shows. Example: name "Alpha", code "00001" gives "Alpha
        // (00001)".
        binding.tvStock.text = if (stock.name.isNullOrEmpty()) stock.code else "${stock.name} (${stock.code})"
    }

    private fun updateButtonsEnabled(entrust: Boolean, buyOnly: Boolean) {
        // When the user is not trade-logged-in, both buttons stay enabled, so a tap reaches
        // runWithTradeCheck and asks for the trade password. The fund-allocation link shows only
        // after login.
        val logged = userInfo.isTradeLogin()
        binding.btnBuy.setEnabled(entrust || !logged)
        binding.btnSell.setEnabled(buyOnly || !logged)
        ViewVisibilityUtils.setVisible(binding.tvFundAllocation, logged)
    }

    private fun showTradePasswordDialog() {
        UserUtil.showTradePasswordDialog(requireActivity(), object : UserUtil.TradeAuthCallback {
            // If the biometric lock is off, the user is offered the account-safety screen with the
            // biometric switch flag. Otherwise the biometric flow runs in showSecureTradeDialog.
            override fun onBioUnlock(dialog: YXDialog) {
                dialog.dismiss()
                if (!SecureManager.isTradeBiometricLockOn()) {
                    Tip.showMessageConfirmDialog(
                        activity,
                        ResUtils.getTopString(R.string.tips_no_open_trade_bio_unlock),
                        ResUtils.getTopString(R.string.go_set),
                        { openBiometricSettings() },
                        ResUtils.getTopString(R.string.cancel),
                        null
                    )
                    return
                }
                showSecureTradeDialog()
            }

            private fun openBiometricSettings() {
                val intent = Intent(activity, AccountSafeActivity::class.java)
                intent.putExtra("SET_TRADE_BIOMETRIC_SWITCH", true)
                activity?.startActivity(intent)
            }

            override fun isBioUnlockEnabled(): Boolean {
                return UserUtil.isBiometricAuthEnabled()
            }

            override fun isForgetPasswordEnabled(): Boolean = false

            // Runs after the password is accepted, so the unlock row and the button labels
            // refresh.
            override fun onSuccess() {
                updateSubmitButtons()
            }
        })
    }



    private fun showSecureTradeDialog() {
        // If no biometrics are enrolled, the message dialog's close only refreshes the buttons and
        // no login happens.
        if (SecureManager.isNoneEnrolledByDefault()) {
            Tip.showMessageDialog(requireActivity(), getString(R.string.fail_to_get_system_touch_or_face)) {
                updateSubmitButtons()
            }
            return
        }
        SecureManager.startAuth(requireActivity(), 1, 1, {
            // A biometric success logs in with the stored 2FA code. Only a successful login
            // refreshes the buttons; a failure shows the server message.
            loginWith2FA(SecureManager.getTradePassword2fa(), object : ResultCallback {
                override fun onResult(success: Boolean?, code: Int?, msg: String?) {
                    if (success == true) updateSubmitButtons() else Tip.showErrorMessage(msg)
                }
            })
        }, { code: Int, error: String ->
            if (code == -12) {
                SecureManager.setTradeBiometricLockSwitch(false)
                showTradePasswordDialog()
            } else {
                Tip.showErrorMessage(error)
                hideLoading()
            }
        })
    }

    private fun installKeyboard(view: TradeInputViewV3) {
        Keyboard.install(view.editText).setListener(object : KeyboardController.KeyboardListener {
            // Dropping the extension views here keeps onQuoteUpdated from pushing price-type data
            // into a keyboard that is gone.
            override fun onClose() {
                keyboardPriceTypeView = null
                keyboardBmpQuoteView = null
            }

            override fun onExtend(keyboard: KeyboardView) {
                // A quote permission of 1 puts a quote view showing the latest price in the
                // keyboard extension; tapping a price there sets it as text. Any other permission
                // puts bid/ask/latest price-type buttons there, which go through updatePriceInput.
                if (quotePermission2 == 1) {
                    keyboardBmpQuoteView = KeyboardBmpQuoteView(requireContext()) { price -> view.setText(price) }
                    keyboardBmpQuoteView?.setData(
                        PriceTextFormatter.formatPrice(getRealPriceNow(quoteInfo), 3),
                        TradeDialogs.isQuickOrderDoubleCheck()
                    )
                    keyboard.extendLayout.addView(keyboardBmpQuoteView)
                } else {
                    keyboardPriceTypeView = KeyboardPriceTypeView(requireContext()) { item ->
                        // The follow types stand for the price types "1" bid, "3" ask and "5" latest.
                        val code = when (item.type) {
                            TradeDialogs.PriceType.FollowBid1 -> "1"
                            TradeDialogs.PriceType.FollowAsk1 -> "3"
                            else -> "5"
                        }
                        updatePriceInput(StallConditionPopup.ConditionItem.createByCode(code))
                    }
                    keyboardPriceTypeView?.setData(TradeDialogs.generateFollowBidAskPriceType(stock, quoteInfo))
                    keyboard.extendLayout.addView(keyboardPriceTypeView)
                }
            }

            // The keyboard's focus action moves input to the quantity field and opens the system
            // soft keyboard on it.
            override fun onFocus() {
                keyboardPriceTypeView = null
                keyboardBmpQuoteView = null
                binding.quantityInput.editText.requestFocus()
                (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(binding.quantityInput.editText, 0)
            }
        })
    }


    private fun isCashSide(order: String?): Boolean {
        // A US short account always counts as the cash side. The checks below, including
        // isShortSellable, never run for it.
        if (userInfo.currentIsUSShortAccount()) {
            return true
        }
        // A sell counts only when nothing is held. A buy counts only when shortCloseQty is
        // non-zero, so the sell result is replaced. Either way the result also requires
        // isShortSellable, and placeOrder sends shortSell "Y" when this returns true.
        var shortSell = "S".equals(order, true) && (quantityResponse?.holdQty ?: 0.0).toDouble() <= 0.0
        if ("B".equals(order, true)) {
            shortSell = abs((quantityResponse?.shortCloseQty ?: 0.0).toDouble()) > 0.0
        }
        return isShortSellable && shortSell
    }

    private fun getDecimalPlaces(): Int {
        // Crypto uses the decimal places of its trading unit. Example: 0.001 has scale 3; 10
        // strips to 1E+1 with scale -1, which is clamped to 0. Fractional-share stocks use 4
        // places, all others 0.
        return if (stock.isCryptosCoin()) {
            tradeInfo?.tradingUnit?.let {
                BigDecimal.valueOf(it).stripTrailingZeros().scale().coerceAtLeast(0)
            } ?: 0
        } else if (tradeInfo?.isSupportAllowFractionalShares() == true) {
            4
        } else {
            0
        }
    }

    private fun updateOrderFields() {
        // Two-way orders stack the price fields and title them as stop-loss price. Other orders
        // keep one row titled by the chosen price type.
        if (entrustInfo?.isTwoWayOrder() == true) {
            binding.priceLayout.orientation = LinearLayout.VERTICAL
            binding.tvPriceTitle.text = getString(R.string.stop_loss_price)
        } else {
            binding.priceLayout.orientation = LinearLayout.HORIZONTAL
            binding.tvPriceTitle.text = entrustPriceType.getTitle()
        }
        if (entrustInfo?.isSmartOrder() == true) {
            val action = entrustInfo?.getKey()
            val checked = binding.rbPercentTrigger.isChecked
            val partText = currencyHelper.getOrderText(getCurrencyCode(), stock.getMarket())
            // The trigger hint depends on mode and key. In percent mode key "13" asks for a
            // percentage and other keys ask for an up or down percentage. In price mode key "13"
            // asks for an amount to subtract and other keys ask for a price.
            binding.triggerValueInput.editText.hint = if (checked) {
                if (action == "13") {
                    ResUtils.getTopString(R.string.input_percent) + "(%)"
                } else {
                    if (entrustInfo?.isSmartTrigger() == true) getString(R.string.input_up_percent) else getString(R.string.input_down_percent)
                }
            } else if (action == "13") {
                getString(R.string.input_sub_price)
            } else {
                getString(R.string.please_input_price)
            }
            binding.tvSmartTriggerUnit.text = if (checked) "(%)" else "($partText)"
            binding.tvTriggerTypeTitle.text = if (action == "13") getString(R.string.tracking_type) else ResUtils.getTopString(R.string.trigger_type)
            binding.tvConditionValueTitle.text = if (action == "13") getString(R.string.money) else getString(R.string.price)
            // The condition label is chosen by order key and by the percent radio. Keys outside
            // the listed ones leave it empty.
            binding.tvConditionType.text = when (action) {
                "1" -> if (checked) ResUtils.getTopString(R.string.from_cost_price_up) else ResUtils.getTopString(R.string.price_up_to)
                "2" -> if (checked) ResUtils.getTopString(R.string.from_cost_price_down) else ResUtils.getTopString(R.string.price_down_to)
                "3" -> if (checked) getString(R.string.up_percent).replace("(%)", "") else getString(R.string.up_price)
                "4" -> if (checked) getString(R.string.down_percent).replace("(%)", "") else getString(R.string.down_price)
                "8" -> if (checked) getString(R.string.down_percent).replace("(%)", "") else getString(R.string.down_price)
                "11" -> if (checked) getString(R.string.up_percent).replace("(%)", "") else getString(R.string.price_breakout)
                "13" -> if (checked) getString(R.string.tracking_ratio) else getString(R.string.tracking_amount)
                else -> ""
            }
        }
    }

    private fun refreshTradeMode() {
        // The iceberg row exists only for US stocks, with the hide-position feature, on
        // non-condition orders.
        if (hidePosition && stock.isUSStock() && entrustInfo?.isConditionOrder() != true) {
            binding.icebergLayout.visibility = View.VISIBLE
            // When modifying, the floor comes from the modify range and the row is locked without
            // an arrow. Otherwise the first option is preselected and the dropdown stays open.
            if (tradeConfig?.isModifyOrder() == true) {
                modifyRange?.let {
                    icebergConfig = InputHelper.TradeLimitState.create(it.icebergMaxFloor)
                }
                binding.tvIceberg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                icebergConfig = inputHelper.getOptions().firstOrNull()
                val drawable = ResUtils.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2)
                binding.tvIceberg.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
            binding.tvIceberg.setText(icebergConfig?.getTipText())
            binding.tvIceberg.isEnabled = !(tradeConfig?.isModifyOrder() == true)
            inputHelper.setSelectedOption(icebergConfig)
        } else {
            icebergConfig = null
            binding.icebergLayout.visibility = View.GONE
        }
    }

    private fun fillDefaultPrice(price: Double) {
        val text = formatPrice(price)
        val editText = binding.priceInput
        // Fills only an empty price field, and only for smart orders with a limit price type, so a
        // typed price is never overwritten.
        if (editText.getText().isNullOrEmpty() && entrustInfo?.isSmartOrder() == true && accountState?.isLimitOrder() == true) {
            editText.setText(text)
        }
    }

    private fun getTradeUnit(): Int {
        // Returns 1 for the hk market (case ignored) and 0 otherwise. The value is passed to
        // calculateRange as its unit argument.
        return if ("hk".equals(stock.market, true)) 1 else 0
    }


    private fun setupTabs() {
        // isHoldHidden on the config leaves out every tab except the order book; the book itself
        // still needs quote permission or the grey flag.
        val showHold = tradeConfig != null && tradeConfig!!.isHoldHidden()
        stallFragment = StallFragment.newInstance(stock)
        holdRecordFragment = HoldRecordFragment.newInstance(
            UIUtil.dip2px(49f),
            1,
            stock.market
        )
        todayOrderFragment = TodayOrderContainerFragment()
        todayOrderFragment.market = stock.market
        conditionOrderFragment = ConditionOrderFragment.newInstance(stock.market)
        smartOrderFragment = SmartOrderFragment.newInstance(stock.market)
        val isPermission = QuoteFormatter.isStallEnabled(quotePermission2) || stock.isGrey_flag
        val isSupportConditionOrder =
            SingleManager.getFeatureStrategy().isSupportConditionOrder(stock.market)
        val isSupportSmartOrder = SingleManager.getFeatureStrategy().isSupportSmartOrder(stock.market)

        // items and stallFragments are always appended in pairs, so a title index is also its
        // fragment index.
        if (isPermission) {
            items.add(getString(R.string.stall))
            stallFragments.add(stallFragment)
        }
        if (!showHold) {
            items.add(getString(R.string.hold))
            items.add(getString(R.string.today_order))
            stallFragments.add(holdRecordFragment)
            stallFragments.add(todayOrderFragment)
            // 美股卖空账户不显示条件单和智能单
            val isLongCurrencyAccount = userInfo.currentIsUSShortAccount()
            if (isSupportConditionOrder && !isLongCurrencyAccount) {
                items.add(getString(R.string.condition_order))
                stallFragments.add(conditionOrderFragment)
            }

            if (isSupportSmartOrder && !isLongCurrencyAccount) {
                items.add(ResUtils.getTopString(R.string.title_smart_order))
                stallFragments.add(smartOrderFragment)
            }
        }
        // With four or more tabs, the tab strip stops spacing tabs equally.
        if (stallFragments.size > 3) {
            tabLayout.setTabSpaceEqual(false)
        }
    }


    private fun updateFooterState() {
        // Only US stocks are handled here; updatePreAfterVisibility hides the row for other
        // markets.
        if ("us".equals(stock.market, true)) {
            val isMarketOpen = isMarketOpen(quoteInfo)
            val isMarketHalted = isMarketHalted(quoteInfo)
            val isSmartBuy = entrustInfo?.isSmartBuy() ?: false
            val isSmartSell = tradeConfig?.isSmartSell() ?: false
            val isBanAfterLimit = FeatureChecker.isEnabled(Feature.ORDER_BAN_AFTER_LIMIT_US)
            val isEnableSmartAfterLimit = FeatureChecker.isEnabled(Feature.ORDER_SMART_BEFORE_AFTER_LIMIT_US)
            val isCondition = entrustInfo?.isConditionOrder() ?: false
            val isNightFlag = "NIGHT_LMT" == entrustInfo?.key
            binding.tvPreAfterTitle.text =
                getString(if (isBanAfterLimit) R.string.pre_hours else R.string.pre_after_stall)
            //条件单、夜盘单或开关关闭时隐藏盘前盘后行，否则按条件显示footer的内容
            if (!fractionalEnabled || isCondition || isNightFlag) {
                binding.layoutPreAfter.setGone()
                selectedIndex = -1
                return
            }
            if (isSmartBuy) {
                binding.layoutPreAfter.setVisible(true)
                binding.tvModifyPreAfter.setVisible(true)
                binding.tvModifyPreAfter.text = "${ResUtils.getTopString(R.string.not_allow)}"
                binding.rgAllow.setGone()
                selectedIndex = 0
            } else if (isSmartSell) {
                binding.layoutPreAfter.setVisible(true)
                binding.rgAllow.setGone()
                // A smart sell shows the allow choice stored in the config as fixed text. Example:
                // a config with isPreAfterAllowed true gives 1 and the "allow" label.
                selectedIndex = if (tradeConfig?.isPreAfterAllowed() == true) 1 else 0
                binding.tvModifyPreAfter.setVisible(true)
                binding.tvModifyPreAfter.text =
                    if (selectedIndex == 1) "${getString(R.string.allow)}" else "${getString(R.string.not_allow)}"
            } else if (isEnableSmartAfterLimit && isMarketOpen) {
                binding.layoutPreAfter.setVisible(true)
                binding.tvModifyPreAfter.setVisible(true)
                binding.tvModifyPreAfter.text = "${ResUtils.getTopString(R.string.not_allow)}"
                binding.rgAllow.setGone()
                selectedIndex = 0
            } else {
                // With ban-after-limit on, an open or halted market fixes the row to "not allow"
                // (0). Otherwise the radios appear preset to allow (1), the same result as when
                // the flag is off.
                if (isBanAfterLimit) {
                    if (isMarketOpen || isMarketHalted) {
                        binding.layoutPreAfter.setVisible(true)
                        binding.tvModifyPreAfter.setVisible(true)
                        binding.tvModifyPreAfter.text = "${ResUtils.getTopString(R.string.not_allow)}"
                        binding.rgAllow.setGone()
                        selectedIndex = 0
                        return
                    }
                    binding.layoutPreAfter.setVisible(true)
                    binding.tvModifyPreAfter.setGone()
                    binding.rgAllow.setVisible(true)
                    binding.rgAllow.check(R.id.rb_allow)
                    selectedIndex = 1
                } else {
                    binding.layoutPreAfter.setVisible(true)
                    binding.tvModifyPreAfter.setGone()
                    binding.rgAllow.setVisible(true)
                    binding.rgAllow.check(R.id.rb_allow)
                    selectedIndex = 1
                }
            }
        }
    }

    private fun isMarketHalted(info: QuoteInfo?): Boolean {
        // Missing trade info counts as status 0, so only a reported status of 32 returns true.
        val state = tradeInfo?.marketStatus ?: 0
        // Status 32 is the only value that counts as halted.
        return state == 32
    }


    private fun submitModifyCondition(id: Long, dialog: YXDialog?) {
        // An odd-lot order sends the typed price as the value, any other order sends the trigger
        // price. Both go through formatPrice, with 0 for an empty field.
        val value = if (entrustInfo?.isOddLot() == true) {
            PriceTextFormatter.formatPrice(binding.priceInput.text.toDoubleOrNull() ?: 0.0)
        } else {
            PriceTextFormatter.formatPrice(binding.triggerPriceInput.text.toDoubleOrNull() ?: 0.0)
        }
        val orderQty = binding.quantityInput.text
        val priceType = tradeConfig?.getOrderInfo()?.getPriceType() ?: ""
        val request = ModifyConditionOrderRequest(value, orderQty, priceType)
        currencyHelper.modifyConditionOrder(id, stock, request, dialog)
    }




    private fun refreshOrderState() {
        val empty = TextUtils.isEmpty(binding.quantityInput.text)
        var canBuy = false
        var enabled: Boolean
        // Base rule: a quantity that is non-empty and non-zero, and a stock code. Each later block
        // either narrows this result or replaces it.
        if (!empty && !Utils.doubleEqualsZero(binding.quantityInput.count) &&
            !TextUtils.isEmpty(stock.code)
        ) {
            enabled = true
        } else {
            enabled = false
        }
        // Every order except a market order also needs a non-zero price.
        if (!(entrustInfo?.isMarketOrder() == true)) {
            if (enabled && !TextUtils.isEmpty(binding.priceInput.text)) {
                val text = binding.priceInput.text
                enabled = !Utils.doubleEqualsZero(text.toDouble())
            } else {
                enabled = false
            }
        }
        if (entrustInfo?.isConditionOrder() == true) {
            val subType = entrustInfo?.code
            // Codes "33" and "43" need both an upper and a lower trigger, each non-zero. Other
            // condition codes need one non-zero trigger.
            if ("33" != subType && "43" != subType) {
                val text = binding.triggerPriceInput.text
                if (!enabled || text.isNullOrEmpty()) {
                    enabled = false
                } else {
                    enabled = !Utils.doubleEqualsZero(text.toDouble())
                }
            } else {
                val text = binding.triggerPriceUpperInput.text
                val text1 = binding.triggerPriceLowerInput.text
                if (!enabled || text.isNullOrEmpty()) {
                    enabled = false
                } else {
                    if (Utils.doubleEqualsZero(text.toDouble()) || text1.isNullOrEmpty()) {
                        enabled = false
                    } else {
                        enabled = !Utils.doubleEqualsZero(text1.toDouble())
                    }
                }
            }
        }
        // For smart orders the result is computed afresh, so the quantity and price checks above
        // do not apply. Keys "1" and "2" need a non-zero trigger. Otherwise price mode checks the
        // trigger against the latest price and percent mode needs a non-zero value. A limit price
        // type also needs a limit price above 0.
        if (entrustInfo?.isSmartOrder() == true) {
            val triggerPrice = binding.triggerValueInput.text.toString().toDoubleOrNull() ?: 0.0
            val limitPrice = binding.smartLimitPriceInput.text.toString().toDoubleOrNull() ?: 0.0
            val checked = binding.rbPriceTrigger.isChecked
            val usesSecondPrice = accountState?.isLimitOrder() == true
            if (entrustInfo?.key in arrayOf("1", "2")) {
                enabled = triggerPrice != 0.0
            } else if (checked) {
                val quotePrice = getRealPriceNow(quoteInfo) ?: 0.0
                if (entrustInfo?.isSmartTrigger() == true) {
                    enabled = triggerPrice >= quotePrice
                } else {
                    enabled = triggerPrice <= quotePrice
                }
            } else {
                enabled = triggerPrice != 0.0
            }
            if (usesSecondPrice) {
                enabled = enabled && limitPrice > 0.0
            }
        }
        // Competitive or market orders need only a quote price and a non-zero quantity.
        if (entrustInfo?.isCompeteOrMarket() == true) {
            val quantity = binding.quantityInput.text.toDoubleOrNull() ?: 0.0
            enabled = getRealPriceNow(quoteInfo) != null && quantity != 0.0
        }
        val rgTradeType = binding.rgTradeType
        // Amount mode and AMO orders need only a non-empty amount.
        if ((rgTradeType.visibility == View.VISIBLE && binding.rbTradeByAmount.isChecked) ||
            entrustInfo?.key == "AMO"
        ) {
            enabled = binding.amountInput.text.length > 0
        }
        if (tradeConfig?.isSideLocked() == true) {
            // A preset side keeps only that side's button enabled
            val side = tradeConfig?.orderInfo?.side
            // Example: a config locked to "B" gives canSell false and canBuy equal to the result.
            // A config locked to "S" gives canBuy false. Any other side value enables both
            // buttons.
            val canSell = if (side == "B") false else enabled
            if (side != "S") {
                canBuy = enabled
            }
            enabled = canSell
        } else {
            canBuy = enabled
        }
        updateButtonsEnabled(canBuy, enabled)
    }

    private fun forwardText(text: String) {
        val activity = requireActivity()
        // Nothing is forwarded when the host is not a TradeOrderActivity.
        val orderActivity = activity as? TradeOrderActivity
        orderActivity?.updateFromFragment(text)
    }

    private fun onTradeTypeRowClick(view: View) {
        binding.btnBuy.performClick()
    }

    private fun checkAndSubmit(entrustSide: String) {
        // When the tapped side matches the config's locked side, every risk step below is skipped
        // and the flow goes straight to showEntrustConfirm.
        if (tradeConfig?.isSideLocked() == true && tradeConfig?.orderInfo?.side == entrustSide) {
            showEntrustConfirm(entrustSide)
            return
        }
        // Each statement dialog sets its agreement flag and calls this method again, so the checks
        // after it still run in the same order.
        if (stock.isGrey_flag && !userInfo.isConfirmGrey) {
            Tip.showGreyTradeRiskDialog(requireActivity()) {
                userInfo.isConfirmGrey = true
                checkAndSubmit(entrustSide)
            }
            return
        }
        if (entrustInfo?.key == "NIGHT_LMT" && !userInfo.isNightStatementAgreed) {
            Tip.showConfirmDialog(
                requireActivity(), "", getString(R.string.night_statement_desc), getString(R.string.go_to),
                {
                    userInfo.isNightStatementAgreed = true
                    checkAndSubmit(entrustSide)
                }, getString(R.string.cancel), null, false
            )
            return
        }
        // The odd-lot statement is needed only for a fractional quantity (text containing ".") on
        // a stock that supports fractions, with the US fractional flag on.
        if (tradeInfo?.isSupportAllowFractionalShares == true && !userInfo.isUSOddLotStatementAgreed &&
            FeatureChecker.isEnabled(Feature.ORDER_FRACTIONAL_US) &&
            binding.quantityInput.text.contains(".")
        ) {
            Tip.showConfirmDialog(
                requireActivity(), "", getString(R.string.odd_lot_statement_desc), getString(R.string.go_to),
                {
                    userInfo.isUSOddLotStatementAgreed = true
                    checkAndSubmit(entrustSide)
                }, getString(R.string.cancel), null, false
            )
            return
        }
        val isDerivative = (stock.isHKWarrant || stock.isHKCbbc) &&
                FeatureChecker.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS)
        val market = stock.market
        val code = stock.code
        val isVaDerivative = MarketUtils.isVaDerivative(market, code) &&
                FeatureChecker.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS_VA)
        if (!isDerivative && !isVaDerivative) {
            // Keys "1" and "2" stop with a toast when there is nothing to sell. Key "13" stops
            // when the max sell quantity is exactly 0.
            if (entrustInfo?.key in arrayOf("1", "2") && (quantityResponse?.maxSellQty ?: 0.0) <= 0.0) {
                Tip.showShortToast(getString(R.string.smart_sell_count_tip_zero))
            } else {
                if (entrustInfo?.key == "13") {
                    val maxSellQty = quantityResponse?.maxSellQty ?: 0.0
                    if (maxSellQty == 0.0) {
                        Tip.showShortToast(getString(R.string.smart_sell_count_tip_zero))
                        return
                    }
                }
                submitOrder(entrustSide)
            }
        } else {
            // A derivative confirmation goes straight to submitOrder, so the zero-sellable checks
            // above are not applied.
            Tip.showConfirmDialog(
                requireActivity(), getString(R.string.risk_tips), getString(R.string.derivatives_risk_alert),
                getString(R.string.proceed_to_submit), { submitOrder(entrustSide) }, getString(R.string.cancel), null, false
            )
        }
    }

    private fun updateAmountDisplay() {
        val trTradeType = binding.trTradeType
        val visibility = trTradeType.visibility
        // The estimate is amount ÷ price. Example: amount 1000 at price 3 gives 333.33…, shown
        // with 4 decimals for fractional stocks or AMO, and as 333 otherwise. A zero amount or
        // price shows "--".
        if ((visibility == View.VISIBLE && binding.rbTradeByAmount.isChecked) ||
            entrustInfo?.key == "AMO"
        ) {
            val amount = binding.amountInput.text.toDoubleOrNull() ?: 0.0
            val priceInput = binding.priceInput.text
            val price = priceInput.toDoubleOrNull() ?: 0.0
            if (amount != 0.0 && price != 0.0) {
                val quantity = amount / price
                if (quantity == 0.0) {
                    binding.tvEstimatedQuantity.setTextColor(
                        ResUtils.getColor(requireContext(), R.color.third_text_color)
                    )
                    binding.tvEstimatedQuantity.setText("--")
                } else {
                    val quantityText = if (tradeInfo?.isSupportAllowFractionalShares ?: false) {
                        PriceTextFormatter.formatPrice(quantity, 4)
                    } else if (entrustInfo?.key == "AMO") {
                        PriceTextFormatter.formatPrice(quantity, 4)
                    } else {
                        quantity.toInt().toString()
                    }
                    binding.tvEstimatedQuantity.setTextColor(
                        ResUtils.getColor(requireContext(), R.color.dark_default_text_color)
                    )
                    binding.tvEstimatedQuantity.setText(quantityText)
                }
            } else {
                binding.tvEstimatedQuantity.setTextColor(
                    ResUtils.getColor(requireContext(), R.color.third_text_color)
                )
                binding.tvEstimatedQuantity.setText("--")
            }
        }
        var priceText: String
        // A smart order with a limit price type prices the totals from the smart limit input,
        // every other order from the main price input. An empty text counts as 0.
        if (entrustInfo?.isSmartOrder() == true) {
            if (accountState?.isLimitOrder() == true) {
                priceText = binding.smartLimitPriceInput.text.toString()
            } else {
                priceText = binding.priceInput.text.toString()
            }
        } else {
            priceText = binding.priceInput.text.toString()
        }
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0"
        }
        val count = binding.quantityInput.count
        // US options multiply by the contract multiplier. Example: price 2.5, count 3, multiplier
        // 100 gives 750.
        val multiplier = if ("usoption".equals(stock.market, ignoreCase = true)) {
            BigDecimal.valueOf(getOptionMultiplier().toLong())
        } else {
            BigDecimal.valueOf(1.0)
        }
        val price = BigDecimal(priceText)
        val quantity = BigDecimal(count)
        // Market orders show "--" as the order amount. The margin and total values are estimated
        // from the latest quote and appear only when that estimate is non-zero.
        if ((entrustInfo?.isMarketOrder() == true)) {
            binding.tvOrderAmount.setText("--")
            binding.tvMarginAmount.setText("--")
            binding.tvTotalAmount.setText("--")
            val leverage = tradeInfo?.leverageRatio?.toInt() ?: 0
            val total = getRealPriceNow(quoteInfo)
                ?.let { BigDecimal(it.toString()).multiply(quantity).multiply(multiplier).toDouble() }
                ?: 0.0
            if (total != 0.0) {
                binding.tvMarginAmount.setText(
                    if (leverage != 0) Utils.addCommaForNumStr(2, total / leverage) else "--"
                )
                binding.tvTotalAmount.setText(Utils.addCommaForNumStr(2, total))
            }
        } else if (price.multiply(quantity).toDouble() == 0.0) {
            binding.tvOrderAmount.setTextColor(
                ResUtils.getColor(requireContext(), R.color.third_text_color)
            )
            binding.tvOrderAmount.setText("--")
            binding.tvMarginAmount.setText("--")
            binding.tvTotalAmount.setText("--")
        } else {
            binding.tvOrderAmount.setTextColor(
                ResUtils.getColor(requireContext(), R.color.dark_default_text_color)
            )
            val leverage = tradeInfo?.leverageRatio?.toInt() ?: 0
            // Example: price 2.5 × 200 shares = 500. With a leverage ratio of 5 the margin shows
            // 100.00; a ratio of 0 shows "--".
            val total = price.multiply(quantity).multiply(multiplier).toDouble()
            binding.tvOrderAmount.setText(Utils.addCommaForNumStr(2, total))
            binding.tvMarginAmount.setText(
                if (leverage != 0) Utils.addCommaForNumStr(2, total / leverage) else "--"
            )
            binding.tvTotalAmount.setText(Utils.addCommaForNumStr(2, total))
        }
    }

    private fun onOrderTypePicked(position: Int, orderType: OrderTypePopup.OrderType) {
        updateEntrustInfo(orderType)
    }

    private fun fillInputsWithPrice(price: Double) {
        val priceText = formatPrice(price)
        val binding = binding
        val triggerText: CharSequence? = binding.triggerPriceInput.text
        // Trigger fields are filled only while empty, so a trigger the user typed stays.
        if (triggerText.isNullOrEmpty()) {
            binding.triggerPriceInput.setText(priceText)
        }
        val lowerText: CharSequence? = binding.triggerPriceLowerInput.text
        if (lowerText.isNullOrEmpty()) {
            binding.triggerPriceLowerInput.setText(priceText)
        }
        val upperText: CharSequence? = binding.triggerPriceUpperInput.text
        if (upperText.isNullOrEmpty()) {
            binding.triggerPriceUpperInput.setText(priceText)
        }
        // The price field is overwritten only when it differs and is not focused, so typing is
        // never interrupted.
        if (binding.priceInput.text != priceText && !binding.priceInput.editText.hasFocus()) {
            binding.priceInput.setText(priceText)
        }
    }

    private fun onReloadOrderInfo() {
        refreshOrderPanel()
    }



    private fun openFundAllocation() {
        FundAllocationActivity.start(requireContext(), stock.getMarket())
    }

    private fun onSpreadTypeChanged() {
        // Switching between price and percent triggers clears the value, since its meaning
        // changes.
        binding.triggerValueInput.setText("")
        refreshAllFields()
    }

    private fun updateSubmitButtons() {
        val userInfo = userInfo
        // The unlock row hides once the user is trade-logged-in.
        ViewVisibilityUtils.setGone(
            binding.layoutUnlock,
            userInfo.isTradeLogin
        )
        entrustInfo?.let {
            // Condition and smart orders use the "submit" labels. Other order types, or no order
            // type yet, use the "buy/sell now" labels.
            if ((it.isConditionOrder() || it.isSmartOrder())) {
                binding.btnBuy.text = ResUtils.getTopString(R.string.buy_submit)
                binding.btnSell.text = ResUtils.getTopString(R.string.sell_submit)
            } else {
                binding.btnBuy.text = ResUtils.getTopString(R.string.buy_now)
                binding.btnSell.text = ResUtils.getTopString(R.string.sell_now)
            }
        } ?: run {
            binding.btnBuy.text = ResUtils.getTopString(R.string.buy_now)
            binding.btnSell.text = ResUtils.getTopString(R.string.sell_now)
        }
        refreshMaxQuantity()
    }

    private fun updatePriceInput(type: StallConditionPopup.ConditionItem) {
        // Setting the type does not fill the price itself. onQuoteUpdated reads entrustPriceType
        // on each quote and fills it: "5" the latest price, "1" the bid, "3" the ask, "" only an
        // empty field.
        entrustPriceType = type
        stallConditionPopup.selectItem(type)
        binding.quantityInput.clearFocus()
        updateOrderFields()
        refreshOrderState()
    }

    private fun applyQuantityLimit(v: TradeInputViewV3) {
        // Crypto inputs keep the tick size that onQuoteUpdated sets.
        if (stock.isCryptosCoin) {
            return
        }

        val result = v.getText().toString()
        // An empty field uses a fixed minimum and step per market. A typed value asks
        // calculateRange, which gives a minimum at index 0 and a step at index 1 for that price.
        val minAndStep = if (android.text.TextUtils.isEmpty(result)) {
            if ("us" == stock.getMarket()) {
                doubleArrayOf(
                    0.0001,
                    0.0001
                )
            } else if (3 == getTradeUnit()) {
                doubleArrayOf(
                    0.05,
                    0.05
                )
            } else {
                doubleArrayOf(
                    0.001,
                    0.001
                )
            }
        } else {
            currencyHelper.calculateRange(
                result.toDouble(),
                getTradeUnit(),
                stock.getMarket(),
                stock
            )
        }
        // Example: a step of 0.0001 allows 4 decimals; any other step allows 3.
        val decimal = if (minAndStep[1] == 0.0001) 4 else 3
        v.setRegex(decimal)
        v.setUnit(
            minAndStep[0].plainText(),
            minAndStep[1].plainText()
        )
        // The price input also drives the spread input's format
        if (v == binding.priceInput) {
            // In percent mode the trigger value takes 2 decimals with a unit and step of 1,
            // whatever the price's step is.
            if (binding.rbPercentTrigger.isChecked) {
                binding.triggerValueInput.setRegex(2)
                binding.triggerValueInput.setUnit(1.0.plainText(), 1.0.plainText())
            } else {
                binding.triggerValueInput.setRegex(decimal)
                binding.triggerValueInput.setUnit(
                    minAndStep[0].plainText(),
                    minAndStep[1].plainText()
                )
            }
        }
    }

    private fun selectMaxSellQuantity() {
        binding.run {
            // Like onConfirmClick, this picks the first quick option (the full max) of the sell
            // row, only outside amount mode and AMO and only while the row is visible.
            if (!rbTradeByAmount.isChecked && entrustInfo?.key != "AMO") {
                runCatching {
                    if (trMaxSell.visibility == View.VISIBLE) {
                        maxSellOptions.getChildAt(0).performClick()
                    }
                }
            }
        }
    }

    private fun updateTitle() {
        // A modify config uses the modify title. Any other config or none falls to the actionType
        // mapping.
        val title = tradeConfig?.let {
            if (it.isModifyOrder()) {
                getString(R.string.modify_order)
            } else {
                null
            }
        } ?: kotlin.run {
            when (actionType) {
                1 -> {
                    getString(R.string.trade_buy)
                }

                2 -> {
                    getString(R.string.trade_sell)
                }

                else -> {
                    getString(R.string.trade)
                }
            }
        }
        forwardText(title)
    }

    private fun ensureHoldInfo() {
        // Stop when the picker update returns false. An existing accountState is never replaced, only
        // filled when null.
        if (!priceTypeSelector.update(stock.getMarket())) {
            return
        }
        if (accountState == null) {
            accountState = PriceTypeSelector.defaultPriceType(stock.getMarket())
            binding.tvSmartEntrustPriceType.setText(accountState?.title)
        }
    }

    private fun updateModifyInfo() {
        // The info row is hidden for every other config, and for no config.
        if (tradeConfig?.isModifyOrder() == true) {
            binding.layoutModifyInfo.visibility = View.VISIBLE
        } else {
            binding.layoutModifyInfo.visibility = View.GONE
            return
        }

        if (modifyRange == null) {
            binding.apply {
                tvEntrustQty.text = "--"
                tvBusinessQty.text = "--"
                tvModifyRange.text = "--"
            }
            return
        }
        val decimalPlaces = getDecimalPlaces()
        // A -1 from the server reads as "--".
        var before = Utils.addCommaForNumStr(decimalPlaces, modifyRange!!.entrustQty).replace("-1", "--")
        var after = Utils.addCommaForNumStr(decimalPlaces, modifyRange!!.businessQty).replace("-1", "--")
        // Example: a lower bound of 100 and an upper bound of 500 show "100~500". A negative bound
        // shows "--" instead.
        var changeRequest =
            String.format(
                "%s~%s",
                Utils.addCommaForNumStr(decimalPlaces, modifyRange!!.modifiedLowerQty),
                Utils.addCommaForNumStr(decimalPlaces, modifyRange!!.modifiedUpperQty)
            )
        val color = when (orderSide) {
            "S" -> ResUtils.getTopColor(R.color.sell)
            "B" -> ResUtils.getTopColor(R.color.buy)
            else -> ResUtils.getTopColor(R.color.buy)
        }
        binding.apply {
            tvEntrustQty.setTextColor(color)
            tvBusinessQty.setTextColor(color)
            tvModifyRange.setTextColor(color)
            tvEntrustQty.text = before
            tvBusinessQty.text = after
            if (modifyRange!!.modifiedLowerQty < 0 || modifyRange!!.modifiedUpperQty < 0) {
                changeRequest = "--"
            }
            tvModifyRange.text = changeRequest
        }
    }

    private fun unlockTrade() {
        // The trade auth entry refreshes the buttons on success.
        UserUtil.handleTradeAuthEntry(requireActivity(), object : UserUtil.TradeAuthCallback {
            override fun onSuccess() = updateSubmitButtons()
        })
    }

    // A limit order always needs a price; a deferred order needs one unless the price type covers it
    private fun isPriceRequired(): Boolean {
        // Requires a set order type; the !! throws while entrustInfo is null.
        val orderType = entrustInfo!!
        if (orderType.isLimitOrder()) {
            return true
        }
        return (entrustInfo?.isConditionOrder() == true || entrustInfo?.isSmartOrder() == true) && accountState?.isLimitOrder() == true
    }


    private fun updateStallFragment() {
        // The order-book tab exists only with permission, so the stock is pushed only when it is
        // listed.
        if (stallFragments.contains(stallFragment)) {
            stallFragment.setStock(stock)
        }
    }

    // Cost price comes from the trade config when it carries a position, otherwise from the held positions
    private fun getCostPrice(): Double? {
        // A config holding with a code always gives a value (0.0 when unparseable), never null.
        if (tradeConfig?.holdingInfo?.code?.isNotEmpty() == true) {
            return tradeConfig?.holdingInfo?.costPrice?.toDoubleOrNull() ?: 0.0
        }
        // The symbol match ignores case, and the first match wins.
        val costPrice = assetsModel.getAssetsData().value?.holdInfos?.firstOrNull {
            it.symbol?.equals(stock.getCode(), true) == true
        }?.costPrice?.toDoubleOrNull()

        // A load runs when no assets are loaded or when they belong to another market. Its result
        // arrives through the LiveData observer in initBaseView, so this call can return null
        // until the data comes back.
        if (assetsModel.getAssetsData().value == null || assetsModel.getMarket() != stock.getMarket()) {
            assetsModel.setMarket(stock.getMarket())
            assetsModel.loadAssets()
        }
        return costPrice
    }




    private fun updatePreAfterVisibility() {
        if ("us".equals(stock.market, true)) {
            updateFooterState()
        } else {
            binding.layoutPreAfter.setGone()
            selectedIndex = -1
        }
    }

    private fun updateGreyMarketTip() {
        // The footer row is refreshed first, whatever the grey flag is.
        updateFooterState()
        if (!stock.isGrey_flag) {
            binding.tvNightPlateTimeTip.setGone()
            refreshPriceField()
            return
        }
        // The grey market takes limit orders only, so another order type refreshes the types.
        if (entrustInfo != null && entrustInfo?.key != OrderTypePopup.OrderType.KEY_LMT) {
            refreshPriceField()
        }
        binding.tvNightPlateTimeTip.setVisible(true)
        // A quote already in the grey market picks the first tip text; before one arrives the second shows.
        binding.tvNightPlateTimeTip.text = if (quoteInfo != null) getString(R.string.grey_mkt_order_tip) else getString(R.string.grey_mkt_order_tip2)
    }
















    private fun updateOrderFieldVisibility() {
        // Only these keys show an editable price row. The settings icon on it also needs a
        // non-condition order and a non-zero quote permission.
        val allowEditPrice = entrustInfo?.key in listOf("NIGHT_LMT", "AL", "SP", "LMT", "ODD", "ELMT")
        val isStop = allowEditPrice && entrustInfo?.isConditionOrder() == false && quotePermission2 != 0
        binding.layoutEtPrice.visibility = if (allowEditPrice) View.VISIBLE else View.GONE
        binding.priceInput.getSetting().setVisible(isStop)

        when {
            // Neither a smart nor a condition order: hide every extra row
            entrustInfo?.isSmartOrder() != true && entrustInfo?.isConditionOrder() != true -> {
                binding.trSubOrderType.setGone()
                binding.layoutTriggerPrice.setGone()
                binding.layoutStopSurplusPrice.setGone()
                binding.layoutStopLossPrice.setGone()
                binding.layoutSmart.setGone()
            }

            // For smart orders, a limit price type shows the smart limit input; otherwise the
            // price-type label shows in its place.
            entrustInfo?.isSmartOrder() == true -> {
                binding.trSubOrderType.setGone()
                binding.layoutTriggerPrice.setGone()
                binding.layoutStopSurplusPrice.setGone()
                binding.layoutStopLossPrice.setGone()
                binding.layoutSmart.setVisible(true)

                // Either the entrust price input or the price type label is shown
                binding.smartLimitPriceInput.visibility = if (accountState?.isLimitOrder() == true) View.VISIBLE else View.GONE
                binding.tvSmartEntrustPriceType.visibility = if (accountState?.isLimitOrder() == true) View.GONE else View.VISIBLE
            }

            entrustInfo?.isConditionOrder() == true -> {
                binding.layoutSmart.setGone()
                binding.trSubOrderType.setVisible(true)
                when {
                    // These codes show one trigger row. Profit/loss stops show the surplus and
                    // loss rows instead. Other condition codes keep the rows as they were.
                    entrustInfo?.code in setOf("30", "31", "32", "40", "41", "42") -> {
                        binding.layoutTriggerPrice.setVisible(true)
                        binding.layoutStopSurplusPrice.setGone()
                        binding.layoutStopLossPrice.setGone()
                    }
                    entrustInfo?.isProfitOrLossStop() == true -> {
                        binding.layoutTriggerPrice.setGone()
                        binding.layoutStopSurplusPrice.setVisible(true)
                        binding.layoutStopLossPrice.setVisible(true)
                    }
                    else -> {}
                }
            }

            else -> {}
        }
    }

    private fun set(newStock: Stock, position: Int) {
        // Returns at once when the side is unchanged, so the stock is not replaced and the inputs
        // are kept either.
        if (actionType2 == position) return

        val changed = !(stock.market == newStock.market && stock.code == newStock.code)
        stock = newStock
        actionType2 = position

        // 2 means sell; 0, 1 and any other position mean buy.
        orderSide = when (position) {
            0 -> "B"
            2 -> "S"
            else -> "B"
        }


        // A side change drops the old quantities and clears all five inputs, so no stale values
        // carry over to the new side.
        quantityResponse = null
        binding.quantityInput.setText("")
        binding.priceInput.setText("")
        binding.triggerPriceInput.setText("")
        binding.stopSurplusPriceInput.setText("")
        binding.stopLossPriceInput.setText("")

        binding.quantityInput.editText.clearFocus()
        binding.priceInput.editText.clearFocus()

        // Only a different market or code reloads through hideLoading.
        if (changed) hideLoading()
        refreshOrderState()
        updateSubmitButtons()

        // The app bar expands without animation, so the form is in view after the switch.
        appBarLayout.setExpanded(true, false)
    }

    private fun getCurrencyCode(): Int {
        // Without the stock's trade info the currency is 0.
        return tradeInfo?.currency ?: 0
    }

    private fun getStepSize() : Double{
        // US options use whatever reBuildNum gives for 1.0. Fractional stocks use 0.0001. Other
        // stocks use the trading unit, or null without trade info. A null or unparseable step
        // becomes 1.0.
        val priceStep = if (stock.isUSStockOpt) {
            Utils.reBuildNum(0, 1.0)
        } else if(stock.isCryptosCoin) {
            // 加密货币不判断是否支持零股，改用 stepSize
            if (tradeInfo != null)
                // minStep keeps the last step size the trade info supplied, so without one the
                // previous value is reused.
                minStep = tradeInfo?.tradingUnit?.plainText()
            minStep
        } else {
            //  是否允许零股交易
            val isAllowedbuySmallShare = tradeInfo?.isSupportAllowFractionalShares == true
            if (isAllowedbuySmallShare) {   //是否支持零股交易,
                //支持，每次加减 0.0001
                "0.0001"
            } else {
                //不支持
                tradeInfo?.let { Utils.reBuildNum(0, it.tradingUnit) }
            }
        }
        return if (priceStep != null) priceStep.toDoubleOrNull() ?: 1.0 else 1.0
    }



    private fun refreshAllFields() {
        refreshPriceInput()
        updateAmountDisplay()
        // The +/- buttons show only while price tracking is on; tracking also refills the price
        // from the latest quote.
        binding.priceInput.showAddAndSubBt(binding.cbTrackPrice.isChecked)
        refreshMaxQuantity()
        if (binding.cbTrackPrice.isChecked) {
            quoteInfo?.let { fillInputsWithPrice(getRealPriceNow(it) ?: 0.0) }
        }
    }

    private fun updateButtonLabels() {
        val currencyLabel = getCurrencyLabel()
        // The amount unit shows the "estimate" label in amount mode and for AMO, and the currency
        // otherwise.
        val isPriceUnsupported = if (!binding.rbTradeByAmount.isChecked) entrustInfo?.key == "AMO" else true
        binding.apply {
            tvPriceUnit.text = "($currencyLabel)"
            tvTriggerPriceUnit.text = "($currencyLabel)"
            tvStopSurplusUnit.text = "($currencyLabel)"
            tvStopLossUnit.text = "($currencyLabel)"
            tvAmountUnit.text = if (!isPriceUnsupported) "($currencyLabel)" else getString(R.string.estimate)
            tvSmartPriceUnit.text = currencyLabel
            tvSmartTriggerUnit.text = currencyLabel
        }
    }

    private fun updateOverPriceTip() {
        // The above/below-price tip is refreshed for every market. The checks after it are for hk
        // only, and skip competitive and market orders.
        refreshPriceTips()
        if (entrustInfo?.isCompeteOrMarket() == true || stock.market != "hk") {
            binding.tvPriceCheckTip.setGone()
            return
        }

        binding.tvPriceCheckTip.setGone()
        val text = binding.priceInput.text
        if (TextUtils.isEmpty(text)) return

        val decimal = BigDecimal(text)
        val priceUnit: BigDecimal = BigDecimal.valueOf(binding.priceInput.unit)

        // The price must be a multiple of the price unit
        if (priceUnit.compareTo(BigDecimal.ZERO) != 0 &&
                decimal.remainder(priceUnit).compareTo(BigDecimal.ZERO) != 0) {
            binding.tvPriceCheckTip.setVisible(true)
            binding.tvPriceCheckTip.text = getString(R.string.check_price_tip, priceUnit.toString())
            return
        }

        if (stock.isHKWarrant) {
            // Example: 1.2 gives 12000, more than 10000, so the tip shows and the price is reset
            // to "1". Prices up to 1.0000 pass.
            val tradeLimit = decimal.multiply(BigDecimal("10000")).toLong()
            if (tradeLimit > 10000) {
                binding.tvPriceCheckTip.setVisible(true)
                binding.tvPriceCheckTip.setText(R.string.inline_warrant_price_rule)
                binding.priceInput.setText("1")
                return
            }
        }

        if (entrustInfo?.isOddLot() == true) {
            // An odd-lot order is only for the part of a holding below a whole lot.
            val oddLot = binding.quantityInput.count % getStepSize() != 0.0
            binding.tvPriceCheckTip.visibility = if (oddLot) View.GONE else View.VISIBLE
            binding.tvPriceCheckTip.setText(R.string.fragmentary_tip)
        }
    }

    // Amount orders take an amount, not a quantity.
    private fun isQuantityHidden(): Boolean = entrustInfo?.key == OrderTypePopup.OrderType.KEY_AMOUNT

    /**
     * Example: 1.0E-4 gives "0.0001" and 100.0 gives "100", with no exponent and no trailing
     * zeros.
     */
    private fun Double.plainText(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

    private fun getCurrencyLabel(): String {
        return currencyHelper.getOrderText(getCurrencyCode(), stock.market)
    }










    private fun refreshPriceField() {
        // When updateOrderTypes returns false, the order type is left as it is.
        if (orderTypePopup.updateOrderTypes(
                stock.market, actionType2, isAllowFractional, dailyMarginEnabled,
                tradeInfo?.getSupportNightSession() == true
            )
        ) {
            // A preset config picks its own key; otherwise the market default is used. The type is
            // applied only when its key differs from the current one.
            val data = if (tradeConfig?.isPreset() == true) {
                OrderType.ofKey(tradeConfig?.getKey())
            } else {
                OrderTypePopup.getDefaultOrderType(
                    stock.market, isAllowFractional,
                    dailyMarginEnabled, tradeInfo?.getSupportNightSession() == true
                )
            }

            if (data.getKey() != entrustInfo?.getKey()) {
                updateEntrustInfo(data)
                binding.tvOrderType.text = entrustInfo?.getTitle()
                // The dropdown works only when the config does not lock the type, there is more
                // than one type, and a stock code is set.
                binding.tvOrderType.isEnabled =
                    tradeConfig?.isOrderTypeLocked() != true && orderTypePopup.itemCount > 1 && stock.code.isNotEmpty()
                val result = if (binding.tvOrderType.isEnabled)
                    ResUtils.getDrawable(R.drawable.ic_arrow_drop_down_price_v2)
                else null
                binding.tvOrderType.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    result,
                    null
                )
            }
        }
    }

    private fun refreshPriceInput() {
        stallConditionPopup.refresh(stock.market)
        // A preset config fills its price (quoteValue first, then the price amount), clears the
        // price type and runs resetAfterSubmit.
        if (tradeConfig?.isPreset() == true) {
            binding.priceInput.text = PriceTextFormatter.formatPrice(tradeConfig?.quoteValue ?: tradeConfig?.getPrice()?.amount)
            updatePriceInput(ConditionItem.createByCode(""))
            resetAfterSubmit()
        } else {
            // Condition orders and opening sides 1 or 2 always clear the price type, so
            // onQuoteUpdated fills only an empty price field.
            if (entrustInfo?.isConditionOrder() == true || actionType2 == 1 || actionType2 == 2
            ) {
                updatePriceInput(ConditionItem.createByCode(""))
            }
        }
        // The price type is pushed only after any reset above, so the stallConditionPopup receives the final
        // value.
        stallConditionPopup.selectItem(entrustPriceType)
        updateOrderFields()
        updateOrderFieldVisibility()
    }

    private fun <E : Any> subscribeEvent(cls: Class<E>, result: (E) -> Unit) {
        // The subscription is tied to this fragment's lifecycle by toAutoLifecycleObservable and
        // delivers on the main thread; no disposable is kept here.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, cls).observeOn(AndroidSchedulers.mainThread())
            .subscribe { t: E -> result(t) }
    }


    private fun formatPrice(value: Double): String {
        // US prices above 1 are cut, not rounded, to 2 decimals. Example: 12.349 gives "12.34" and
        // 12.50 gives "12.5". Other prices use PriceTextFormatter.
        return if (stock.isUSStock() && value > 1)
            BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
        else
            PriceTextFormatter.formatPrice(value)
    }

    private fun refreshAmountFields() {
        // Amount mode and AMO swap the quantity input and order amount for an amount input and an
        // estimated quantity.
        val smartOrder = binding.rbTradeByAmount.isChecked || entrustInfo?.getKey() == "AMO"
        binding.layoutAmountInput.isVisible = smartOrder
        binding.layoutQuantityInput.isVisible = !smartOrder
        binding.tvAmountInputUnit.text = "(${getCurrencyLabel()})"
        binding.tvAmountTitle.setText(getString(if (smartOrder) R.string.amount else R.string.money))
        binding.tvAmountUnit.text = if (smartOrder) getString(R.string.estimate) else "(${getCurrencyLabel()})"
        binding.layoutQuickQuantity.isVisible = !smartOrder
        binding.trOrderAmount.isVisible = !smartOrder
        binding.trEstimatedQuantity.isVisible = smartOrder
        // In amount mode, or before a quote arrives, the amount is cleared. Otherwise the quantity
        // resets to one unit.
        if (smartOrder || quoteInfo == null) {
            binding.amountInput.text = ""
        } else {
            binding.quantityInput.setCount(binding.quantityInput.unit)
        }
        updateAmountDisplay()
    }


    private fun checkPriceUnit(callback: InvokeCallback) {
        val asDecimal = binding.priceInput.text.toBigDecimalOrNull()
        val priceUnit = BigDecimal.valueOf(binding.priceInput.unit)
        // An empty or unparseable price, or a missing, unparseable or zero unit skips the check
        // and submits directly.
        if (asDecimal != null && priceUnit.compareTo(BigDecimal.ZERO) != 0 && asDecimal.remainder(priceUnit)
                .compareTo(BigDecimal.ZERO) != 0
        ) {
            Tip.showConfirmDialog(
                requireActivity(),
                "",
                getString(R.string.price_do_not_match_unit_tip).format(
                    PriceTextFormatter.formatPrice(priceUnit.toDouble(), 2)
                ),
                getString(R.string.proceed_to_submit),
                { callback.invoke() },
                getString(R.string.return_to_modify),
                null,
                false
            )
        } else {
            callback.invoke()
        }
    }

    private fun loginWith2FA(code: String?, result: ResultCallback) {
        UserLoader().tradeLogin2FA(code).compose(bindToLifecycle())
            .compose(WithLoading(requireActivity())).subscribe({ response: BaseResponse<Boolean> ->
                if (response.isSuccess) {
                    SecureManager.markTradeUnlockStart()
                    userInfo.isTradeLogin = true
                }
                result.onResult(response.isSuccess, response.code, response.msg)
            }, { throwable -> result.onResult(false, -1, throwable.message) })
    }

    private fun showStopSurplusHelp(view: View) {
        Tip.showTipDialog(requireActivity(), getString(R.string.stop_surplus_trigger_price_help))
    }

    private fun fillOrderFields() {
        // Fills the form only when the config's market and code match the stock, ignoring case.
        tradeConfig?.takeIf {
            it.getMarket().equals(
                stock.market,
                ignoreCase = true
            ) && it.getStockCode().equals(stock.code, ignoreCase = true)
        }?.let { config ->
            if (tradeConfig?.quoteValue != null) {
                return
            }
            if (config.getPrice()?.text?.isNotEmpty() == true) {
                // The order type is the one whose code equals the config's price text; if there is
                // none, the first condition type is used. Its key is then overwritten with the
                // config key.
                val data = orderTypePopup.data.find {
                    it.code == config.getPrice()!!.text
                } ?: orderTypePopup.data.find {
                    it.isConditionOrder()
                }
                data?.key = config.getKey()
                updateEntrustInfo(data)
                // Two-way orders map price to stop-loss, amount to stop-surplus and stopPrice to
                // the main price. Other orders map amount to the trigger and price to the price.
                // Zero values are skipped.
                if (entrustInfo?.isTwoWayOrder() == true) {
                    config.price!!.price.takeIf {
                        it != 0.0
                    }?.let { binding.stopLossPriceInput.text = formatPrice(it) }
                    config.price!!.amount.takeIf {
                        it != 0.0
                    }?.let { binding.stopSurplusPriceInput.text = formatPrice(it) }
                    config.price!!.stopPrice.takeIf {
                        it != 0.0
                    }?.let { binding.priceInput.text = formatPrice(it) }
                }else{
                    config.price!!.amount.takeIf {
                        it != 0.0
                    }?.let { binding.triggerPriceInput.text = formatPrice(it) }
                    config.price!!.price.takeIf {
                        it != 0.0
                    }?.let { binding.priceInput.text = formatPrice(it) }
                }
                config.takeIf {
                    it.count != 0.0
                }?.let { binding.quantityInput.setCount(it.count) }
                // A locked config disables editing of the prefilled trigger or two-way prices and
                // of the expiry date.
                if (tradeConfig?.isLocked() == true) {
                    if (entrustInfo?.isTwoWayOrder() == true) {
                        binding.stopSurplusPriceInput.showAddAndSubBt(false)
                        binding.stopSurplusPriceInput.editText.isEnabled = false
                        binding.priceInput.showAddAndSubBt(false)
                        binding.priceInput.editText.isEnabled = false
                    } else {
                        binding.triggerPriceInput.showAddAndSubBt(false)
                        binding.triggerPriceInput.editText.isEnabled = false
                    }
                    binding.tvExpiryDate.isEnabled = false
                }
            } else if (config.getKey().isNotEmpty()) {
                val data = orderTypePopup.data.find {
                    it.key == config.getKey()
                }
                updateEntrustInfo(data)
                if (data?.isSmartOrder == true) {
                    val type = PriceTypeItem.ofCode(config.getExtra()?.getOrderType())
                    bindOrderInfo(type)
                    // Extra flag "1" selects percent mode; any other flag selects price mode.
                    binding.rbPriceTrigger.isChecked = config.getExtra()?.getFlag() != "1"
                    binding.rbPercentTrigger.isChecked = config.getExtra()?.getFlag() == "1"
                    binding.triggerValueInput.text = config.getExtra()?.getRemark()
                    config.takeIf {
                        it.count != 0.0
                    }?.let { binding.quantityInput.setCount(it.count) }
                    if (type.isLimitOrder) {
                        binding.smartLimitPriceInput.text = config.getExtra()?.getTriggerText()
                    }
                    applyValidity(ExpiryOption.of(config.getValidity()))
                }
            }
            config.takeIf {
                it.getValidity() == "GTD"
            }?.let {
                config.expiryDate.takeIf {
                    it.isNotEmpty()
                }?.let {
                    // Only move the expiry date forward, never back
                    val nowDate = expireDate?.replace("-", "")?.toIntOrNull() ?: 0
                    val newDate = config.expiryDate.replace("-", "").toIntOrNull() ?: 0
                    if (newDate >= nowDate) {
                        expireDate = config.expiryDate
                    }
                }
                applyValidity(ExpiryOption.of(config.getValidity()))
            }
        }
    }

    private fun calculateEstimatedValue(): Double {
        // For key "13" the raw value is returned, divided by 100 in percent mode. Example: 5 gives
        // 0.05.
        if (entrustInfo?.getKey() == "13") {
            return (binding.triggerValueInput.text?.toDoubleOrNull() ?: 0.0).let {
                if (binding.rbPercentTrigger.isChecked) it / 100 else it
            }
        }
        // Keys "1" and "2" start from the cost price, every other key from the latest price. A
        // missing value counts as 0.
        val currentValue = if (arrayOf<String?>(
                "1",
                "2"
            ).contains(entrustInfo?.getKey())
        ) {
            getCostPrice() ?: 0.0
        } else {
            getRealPriceNow(quoteInfo) ?: 0.0
        }
        if (binding.rbPercentTrigger.isChecked == true) {
            // Percentage mode: apply the ratio to the reference price
            val ratio = (binding.triggerValueInput.text?.toDoubleOrNull() ?: 0.0) / 100
            if (ratio == 0.0) {
                return 0.0
            }
            // Example: base 20 with 10% gives 22 for a smart trigger and 18 otherwise. A 150% drop
            // would be negative and is clamped to 0.
            return currentValue * max(0.0, if (entrustInfo?.isSmartTrigger() == true) 1 + ratio else 1 - ratio)
        } else {
            return binding.triggerValueInput.text?.toDoubleOrNull() ?: 0.0
        }
    }

    private fun onStallClick(view: View) {
        // Tapping the max-buy title acts like tapping the max-buy link.
        binding.tvMaxBuyLink.performClick()
    }



    private fun placeOrder(entrust_side: String, limitTime: Long, loadingDialog: YXDialog, dynamicPrice: Double, condition: Double) {
        val entrustOrder = EntrustOrderRequest()
        // Grey-market hk orders get period "G". Otherwise an "allow" choice in the pre/after-hours
        // row gets "AB". NIGHT_LMT below overrides both.
        if (isAllowFractional) {
            entrustOrder.tradePeriod = "G"
        } else if (selectedIndex == 1) {
            entrustOrder.tradePeriod = "AB"
        }
        entrustOrder.entrustQty = binding.quantityInput.text
        // Amount-type orders send no price. Smart limit orders send the smart limit price, all
        // others the main price.
        if (!isQuantityHidden()) {
            entrustOrder.entrustPrice =
                if (entrustInfo?.isSmartOrder == true && accountState?.isLimitOrder == true) binding.smartLimitPriceInput.text.toDouble() else binding.priceInput.text.toDouble()
        }
        if (isCashSide(entrust_side)) {
            entrustOrder.shortSell = "Y"
        }
        entrustOrder.entrustProp = entrustInfo!!.key
        entrustOrder.entrustSide = entrust_side
        entrustOrder.market = stock.market
        entrustOrder.symbol = stock.code
        if (hidePosition && stock.market == "us" && entrustInfo?.isConditionOrder == false) {
            entrustOrder.icebergMaxFloor =
                icebergConfig?.maxFloor
        }
        // With no validity chosen the order is sent as DAY; an expiry date is attached only for
        // GTD.
        val entrustPeriod = expiryOption?.value ?: "DAY"
        entrustOrder.orderValidity = entrustPeriod
        if (entrustPeriod == "GTD") {
            entrustOrder.setOrderExpiryDate(this.expireDate)
        }
        if (entrustInfo?.isConditionOrder == true) {
            entrustOrder.conditionType = entrustInfo?.code
            if (entrustInfo?.isTwoWayOrder == true) {
                entrustOrder.stopSurplusPrice = binding.stopSurplusPriceInput.text.toDoubleOrNull() ?: 0.0
                entrustOrder.stopLossPrice = binding.stopLossPriceInput.text.toDoubleOrNull() ?: 0.0
            } else {
                entrustOrder.conditionPrice = binding.triggerPriceInput.text.toDouble()
            }
        }
        if (entrustInfo?.isSmartOrder == true) {
            val num = binding.triggerValueInput.text.toString().toDoubleOrNull() ?: 0.0
            entrustOrder.smartTriggerPriceType =
                if (binding.rbPriceTrigger.isChecked) 2 else 1
            // The trigger type is 2 for price and 1 for percent. Percent values go out as
            // fractions. Example: 5 becomes "0.05".
            entrustOrder.smartTriggerPrice =
                (if (binding.rbPriceTrigger.isChecked) num else num / 100).toString()
            entrustOrder.setSmartEntrustPriceType(accountState?.key)
            entrustOrder.conditionPrice = condition
            entrustOrder.setMarketPrice(PriceTextFormatter.formatPrice(dynamicPrice, 4))
            entrustOrder.smartOrderId = tradeConfig?.orderInfo?.orderId
        }
        // A night order goes out as LMT in period NT.
        if (entrustInfo!!.key == "NIGHT_LMT") {
            entrustOrder.entrustProp = "LMT"
            entrustOrder.tradePeriod = "NT"
        }
        if (tradeInfo?.isSupportAllowFractionalShares == true) {
            if (entrustOrder.entrustQty.contains(".")) {
                entrustOrder.setAllowOrderLot(true)
            }
        }
        // AMO comes last so that it overrides the price and quantity set above: the latest quote
        // price, the estimated quantity text, and the typed amount.
        if (entrustInfo?.key == "AMO") {
            entrustOrder.entrustPrice = getRealPriceNow(quoteInfo) ?: 0.0
            entrustOrder.entrustQty = binding.tvEstimatedQuantity.text.toString()
            entrustOrder.entrustAmount = binding.amountInput.getText()
        }
        currencyHelper.submitEntrustWithDialog(
            entrust_side,
            limitTime,
            entrustOrder,
            loadingDialog
        )
    }

    private fun updateCountFromAmount() {
        val amountValue: Double = binding.amountInput.getCount()
        val price = binding.priceInput.text.toDoubleOrNull() ?: 0.0
        if (price == 0.0 || amountValue == 0.0) {
            binding.quantityInput.setText("")
            return
        }
        // Only whole shares count. Example: 1000 at 3 gives 333. A result below 1 clears the
        // quantity.
        val qtyInt = (amountValue / price).toInt().toDouble()
        if (qtyInt == 0.0) {
            binding.quantityInput.setText("")
            return
        }
        binding.quantityInput.setCount(qtyInt)
    }

    private fun applyPriceType(type: OrderTypePopup.OrderType?) {
        if (type == null) return

        // Resolving writes the chosen key into the current entrustInfo object itself, while the
        // title shown comes from type.key.
        orderTypeSelector.update(stock.market, isAllowFractional, type.code)
        entrustInfo?.key = orderTypeSelector.resolveSelected(type.key)

        // 显示标题和图标
        binding.tvOrderType.text = OrderTypePopup.OrderType.ofKey(type.key).title
        binding.tvOrderType.isEnabled = tradeConfig?.isOrderTypeLocked != true && orderTypeSelector.getItemCount() > 1 && stock.code.isNotEmpty()
        val arrowDrawable =
            if (binding.tvOrderType.isEnabled) ResUtils.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2) else null
        binding.tvOrderType.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null, arrowDrawable,
            null
        )
        // The same refresh chain as bindOrderInfo and the end of updateEntrustInfo: fields, price,
        // totals, form, max quantities, footer, hints.
        refreshAmountFields()
        refreshPriceInput()
        updateAmountDisplay()
        resetForm()
        refreshMaxQuantity()
        updateFooterState()
        refreshHints()
    }

    /**
     * 期权行情合约乘数
     */
    private fun getOptionMultiplier(): Int =
        tradeInfo?.multiplier ?: 1

    private fun applyValidity(option: ExpiryDatePopup.ExpiryOption?) {
        if (option == null) return

        // Stored first because the expiry-date enable check below reads expiryOption.
        expiryOption = option
        binding.tvOrderValidity.apply {
            text = option.label
            // The validity dropdown works only when neither validity nor order type is locked and
            // there is more than one option.
            isEnabled =
                tradeConfig?.isValidityLocked != true && tradeConfig?.isOrderTypeLocked != true && expiryDatePopup.getItemCount() > 1
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (isEnabled) ResUtils.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2) else null,
                null
            )
        }
        binding.layoutExpiryDate.visibility = if (option.value == "GTD") View.VISIBLE else View.GONE
        // The expiry date is editable only for GTD validity and when the config does not lock it.
        binding.tvExpiryDate.isEnabled = tradeConfig?.isExpiryDateLocked != true && expiryOption?.value == "GTD"
        binding.tvExpiryDate.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            if (binding.tvExpiryDate.isEnabled) ResUtils.getTopDrawable(R.drawable.ic_expiry_date_calendar) else null,
            null
        )
    }

    private fun checkPriceAgainstLevels(side: String, callback: () -> Unit) {
        val ret: Double? = if (side == "B") {
            getRealPriceBid(quoteInfo)
        } else if (side == "S") {
            getRealPriceAsk(quoteInfo)
        } else {
            null
        }
        // Runs only for hk limit-style orders that have a best bid (buy) or best ask (sell); all
        // other cases continue at once.
        if (ret != null && stock.market == "hk") {
            if (arrayOf("LMT", "ELMT", "SP", "AL").contains(entrustInfo?.key)) {
                var warnLevel: Double = (ret ?: 0.0).toDouble()
                var inputPrice: Double = binding.priceInput.text.toDoubleOrNull() ?: 0.0
                // The level moves 24 ticks away from the best price, with the tick recalculated at
                // each step. Example: bid 10.00 with a 0.02 tick gives 9.52, so a buy at 9.50 asks
                // for confirmation.
                for (n in 1..24) {
                    var allTradeUnitPriceTs = currencyHelper.calculateRange(
                        warnLevel, getTradeUnit(), stock.market, stock
                    )
                    if (side == "B") {
                        warnLevel -= allTradeUnitPriceTs[0]
                    }
                    if (side == "S") {
                        warnLevel += allTradeUnitPriceTs[1]
                    }
                }
                if (side == "S" && !(inputPrice <= warnLevel) || side == "B" && !(inputPrice >= warnLevel)) {
                    val tip = if (side == "B") getString(R.string.price_below_24_level_tip) else getString(
                        R.string.price_above_24_level_tip
                    )
                    Tip.showConfirmDialog(
                        requireActivity(), "", tip, getString(R.string.proceed_to_submit),
                        { callback() },
                        getString(R.string.return_to_modify), { }, false
                    )
                } else {
                    callback.invoke()
                }
                return
            }
        }
        callback.invoke()
    }

    private fun refreshPriceTips() {
        val price = binding.priceInput.text
        val current = quoteInfo
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump.
        if (price.isNullOrEmpty() || current == null) {
            binding.tvOverPriceTip.visibility = View.INVISIBLE
            return
        }
        val basePrice: Double = getRealPriceNow(current) ?: 0.0
        // With no latest price the tip keeps its last state.
        if (basePrice == 0.0) return
        // An unparseable price counts as the latest price, which gives a zero difference and hides
        // the tip.
        val inputPrice = price.toDoubleOrNull() ?: basePrice
        val diff = inputPrice - basePrice
        // Example: latest 10, typed 10.5: the difference is 0.5, so the tip reads 5.00 above the
        // current price.
        val percentStr = PriceTextFormatter.formatPrice(abs(diff / basePrice * 100), 2)
        binding.tvOverPriceTip.visibility = if (diff == 0.0) View.INVISIBLE else View.VISIBLE
        if (diff > 0) {
            binding.tvOverPriceTip.text = getString(R.string.above_the_current_price_pattern, percentStr)
        } else if (diff < 0) {
            binding.tvOverPriceTip.text = getString(R.string.below_the_current_price_pattern, percentStr)
        } else {
            binding.tvOverPriceTip.text = ""
        }
    }

    private fun resetForm() {
        // A config that locks the expiry date only clears the quantities and redraws the max rows.
        if (tradeConfig?.isExpiryDateLocked == true) {
            quantityResponse = null
            refreshMaxQuantity()
            return
        }
        var str: String? = null
        // The price handed on is the latest price for competitive and market orders, the smart
        // limit or main price for smart orders, and the main price otherwise. Amount-type orders
        // always use the latest price.
        if (entrustInfo?.isCompeteOrMarket == true) {
            getRealPriceNow(quoteInfo)?.let {
                str = it.toString()
            }
        } else if (entrustInfo?.isSmartOrder == true) {
            str =
                if (accountState?.isLimitOrder == true) binding.smartLimitPriceInput.text.toString() else binding.priceInput.text.toString()
        } else {
            str = binding.priceInput.text.toString()
        }
        if (isQuantityHidden()){
            str = (getRealPriceNow(quoteInfo) ?: 0.0).toString()
        }
        // Smart, ODD and NIGHT_LMT orders are passed as LMT; other keys pass unchanged. The !!
        // requires a set order type here.
        var orderType: String = "LMT"
        if (entrustInfo!!.isSmartOrder || entrustInfo!!.key == "ODD" || entrustInfo!!.key == "NIGHT_LMT") {
        } else {
            orderType = entrustInfo!!.key
        }
        currencyHelper.showConfirm(str, orderType, stock, quoteInfo)
    }

    private fun updateCountCheckTip() {
        val tradeUnit = getStepSize()
        val qty = binding.quantityInput.text.toDoubleOrNull()
        if (tradeUnit == 0.0 || qty == null) {
            binding.tvCountCheckTip.visibility = View.GONE
            return
        }
        // Example: step 100 and quantity 150 leave 50, so the tip names 100. An empty field or a
        // zero step hides the tip.
        val remainder = qty.let { BigDecimal(it.toString()) }.remainder(BigDecimal(tradeUnit.toString()))
        if (remainder.compareTo(BigDecimal.ZERO) != 0) {
            val tradeUnitStr = tradeUnit.plainText()
            binding.tvCountCheckTip.visibility = View.VISIBLE
            binding.tvCountCheckTip.text = getString(R.string.check_count_tip, tradeUnitStr)
        } else {
            binding.tvCountCheckTip.visibility = View.GONE
        }
    }





    private fun checkAndEntrust(entrustSide: String) {
        // Returns silently without an order type, without a price type, or for a daily-margin
        // account before trade info arrives.
        if (this.entrustInfo == null || this.accountState == null || dailyMarginEnabled && tradeInfo == null) {
            return
        }
        val orderType = this.entrustInfo!!
        if (orderType.isOddLot()) {
            // An odd lot without loaded quantities or quote returns silently. A zero odd part, or
            // a quantity above it, shows a tip and stops.
            val maxSellQty: Double = getMaxSellQtyUnits() ?: return
            val dDouble = binding.quantityInput.getText().toDoubleOrNull() ?: 0.0
            if (maxSellQty == 0.0) {
                Tip.showTipDialog(
                    requireActivity(),
                    getString(R.string.odd_count_tip_zero)
                )
                return
            } else if (dDouble > maxSellQty) {
                Tip.showTipDialog(
                    requireActivity(),
                    getString(R.string.beyond_odd_unit_tip)
                )
                return
            }
        }
        // When the modify double-check flag is on, the confirmation dialog in submitOrder runs
        // instead of sending directly.
        if (TradeDialogs.isModifyDoubleCheck()) {
            submitOrder(entrustSide)
            return
        }
        // A fresh id for each request, generated by the snowflake tool.
        val orderId = SingleManager.getSnowflakeIdTools().nextId()

        if (this.tradeConfig != null && this.tradeConfig!!.isModifyOrder()) {
            modifyOrder(orderId)
        } else if (this.tradeConfig != null && this.tradeConfig!!.isCancelOrder()) {
            cancelOrder(orderId)
        } else {
            submitOrder(entrustSide)
        }
    }

    /**
     * Cancels the pending order that the trade config names; a cancel goes out under that order's
     * id, so orderId of this request is not sent.
     */
    private fun cancelOrder(orderId: Long) {
        val pendingId = tradeConfig?.orderInfo?.orderId ?: return
        TradeLoader.get().cancelOrder(pendingId).compose(bindToLifecycle())
            .compose(WithLoading(requireActivity())).subscribe({ response ->
                if (response.isSuccess) {
                    onEmpty()
                } else {
                    Tip.showTipDialog(requireActivity(), response.msg)
                }
            }, { throwable -> Tip.showErrorMessage(throwable.message) })
    }

    // 订单类型说明的点击处理：打开对应的说明页面
    private fun onOrderTypeHelpClick(view: View) {
        val url = entrustInfo?.webUrl
        if (!url.isNullOrEmpty()) {
            CommonWebViewActivity.start(requireContext(), "", HttpDomainPath.buildWebUrl(url))
        }
    }

    // 碎股数量：最大可卖数量对每手单位取余
    private fun getMaxSellQtyUnits(): Double? {
        val response = quantityResponse
        if (response != null && quoteInfo != null) {
            val maxSellQty = response.maxSellQty ?: 0.0
            // Example: max sell 250 with a lot of 100 leaves an odd part of 50. It stays null
            // until both quantities and a quote exist.
            return maxSellQty % getStepSize()
        }
        return null
    }

    private fun modifyOrder(orderId: Long, dialog: YXDialog? = null) {
        val request = ModifyOrderRequest()
        request.orderId = tradeConfig?.orderInfo?.orderId
        // Market orders send no price. An empty quantity is sent as 0.
        if (!(entrustInfo?.isMarketOrder() == true)) {
            val text = binding.priceInput.getText()
            request.entrustPrice = text.toDouble()
        }
        request.entrustQty = binding.quantityInput.getText().toDoubleOrNull() ?: 0.0
        currencyHelper.modifyOrder(orderId, stock, request, dialog)
    }

    private fun refreshAfterResult() {
        // Crypto hides the custom-quantity row.
        if (stock.isCryptosCoin) {
            binding.layoutCustomQuantity.setGone()
            return
        }

        val config = CustomQuantityActivity.loadConfig()
        val textViews = arrayOf(
            binding.tvCustomQuantity1,
            binding.tvCustomQuantity2,
            binding.tvCustomQuantity3,
            binding.tvCustomQuantity4
        )
        var quantities: LongArray? = null


        var isEmpty = false
        // The checks run in sequence and the last match wins, so a US option uses the option
        // quantities even though its market may also match an earlier check.
        if (stock.market == "hk") {
            quantities = config.hkQuantities()
        }
        if (stock.market == "us") {
            quantities = config.usQuantities()
        }

        if (stock.market == "hs" || stock.market == "sh" || stock.market == "sz") {
            quantities = config.cnQuantities()
        }

        if (stock.isUSStockOpt) {
            quantities = config.optionQuantities()
        }
        quantities?.let {
            for (i in it.indices) {
                val quantity = it[i]
                textViews[i].text = Utils.addCommaForNumStr(0, quantity.toDouble())
                // Only positive quantities show.
                textViews[i].visibility = if (quantity > 0) View.VISIBLE else View.GONE
            }
        }
        // Example: [100, 200, 0, 0] has two positives of four, so the add button shows; with all
        // four set it hides.
        isEmpty =
            (quantities?.filter { it > 0 }?.size ?: 0) < textViews.size
        binding.ivAddCustomQuantity.setGone(!isEmpty)
    }

    private fun updateCountInput() {

        // The US fractional flag sets the quantity unit to 0.0001 for US stocks.
        if (FeatureChecker.isEnabled(Feature.ORDER_FRACTIONAL_US) && stock.isUSStock) {
            binding.quantityInput.setUnit(0.0001)
        }
        if ((tradeConfig?.count ?: 0.0) != 0.0) {
            binding.quantityInput.setCount(tradeConfig?.count)
        }
    }

    protected fun setupSellButton() {
        checkPriceUnit {
            runWithTradeCheck { checkAndSubmit("S") }
        }
    }

    /** The order price, set from a tapped level of the order book. */
    override fun setLeftText(sequence: CharSequence?) {
        // The price type is cleared first, so later quotes do not overwrite the level that was
        // tapped. Text that is not a number leaves the price unchanged.
        updatePriceInput(StallConditionPopup.ConditionItem.createByCode(""))
        val price = sequence?.toString()?.toDoubleOrNull() ?: return
        binding.priceInput.setText(formatPrice(price))
    }

    protected fun showEntrustConfirm(entrustSide: String) {
        // Only a price on the unfavourable side of the latest price asks first.
        if (validateHkEntrustPrice(entrustSide)) {
            TradeDialogs.showBestPriceDialog(requireActivity(), entrustSide) { submitOrder(entrustSide) }
        } else {
            submitOrder(entrustSide)
        }
    }

    override fun onQuoteUpdated(newQuote: QuoteInfo?, forced: Boolean) {
        if (newQuote == null) {
            return
        }

        updateButtonLabels()

        // The first quote, or a change between isMarketOpen for the old and the new quote, re-lays
        // the footer. Both values are read before quoteInfo is replaced.
        var fractionalMarketStateChanged = false
        if ("us".equals(stock.market, ignoreCase = true) && fractionalEnabled) {
            val isClosedToOpened =
                !isMarketOpen(quoteInfo) && isMarketOpen(newQuote)
            val isOpenedToClosed =
                isMarketOpen(quoteInfo) && !isMarketOpen(newQuote)
            fractionalMarketStateChanged =
                quoteInfo == null || isClosedToOpened || isOpenedToClosed
        }

        val newOverPrice = getRealPriceNow(newQuote)
        val oldOverPrice = getRealPriceNow(quoteInfo)
        // The price check tip is redone only when the latest price moved.
        val overPriceChanged = newOverPrice != oldOverPrice

        this.quoteInfo = newQuote
        if (overPriceChanged) {
            updateOverPriceTip()
        }
        // A screen opened on a market and code alone takes the stock's name from its quote.
        val quoteName = newQuote.stock?.name
        if (stock.name.isNullOrEmpty() && !quoteName.isNullOrEmpty()) {
            stock.name = quoteName
            showStock()
            updateTitle()
        }

        if (fractionalMarketStateChanged) {
            updateFooterState()
        }

        if ((this.entrustInfo != null)) {
            val order = entrustInfo!!
            if (order.isCompeteOrMarket()) {
                // For competitive and market orders each quote reruns the reset: resetAfterSubmit
                // when the config carries a count, resetForm otherwise.
                if ((tradeConfig?.count ?: 0.0) != 0.0) {
                    resetAfterSubmit()
                } else {
                    resetForm()
                }
            }
        }

        val price = getRealPriceNow(newQuote) ?: 0.0

        // Auto-fill price if configured
        if (("5" == this.entrustPriceType.code)) {
            fillInputsWithPrice(price)
        }
        if ("" == this.entrustPriceType.code) {
            val temp = binding.priceInput.getText()
            if (temp == null || temp.length == 0) {
                fillInputsWithPrice(price)
            }
        }

        val order = this.entrustInfo
        if (order != null) {
            if (order.isSmartOrder()) {
                fillDefaultPrice(price)
            }
        }
        // Types "1" and "3" follow the best bid or ask. Without a first level, the type falls back
        // to "".
        if ("1" == this.entrustPriceType.code || "3" == this.entrustPriceType.code) {
            val bidAskPrice =
                TradeDialogs.getFirstStall(
                    this.quoteInfo!!
                )
            if (bidAskPrice != null) {
                val priceType: String? = this.entrustPriceType.code
                if (("1" == priceType)) {
                    fillInputsWithPrice(bidAskPrice.bidPrice.toDouble())
                } else if (("3" == priceType)) {
                    fillInputsWithPrice(bidAskPrice.askPrice.toDouble())
                }
            } else {
                updatePriceInput(
                    StallConditionPopup.ConditionItem.createByCode("")
                )
            }
        }


        // Crypto prices take 8 decimals and use the trading unit, or "1", as both minimum and
        // step.
        if (stock.isCryptosCoin) {
            var tickSize = "1"
            val quoteTickSize = tradeInfo?.tradingUnit
            if (quoteTickSize != null) {
                tickSize = quoteTickSize.plainText()
            }
            binding.priceInput.setRegex(8)
            binding.priceInput.setUnit(tickSize, tickSize)
        }

        // Update count unit and default count
        if ((tradeInfo != null)) {
            val input = binding.quantityInput

            // Odd-lot orders step by 1; others use getStepSize.
            if (this.entrustInfo != null && this.entrustInfo!!.isOddLot()) {
                input.setUnit(1.0)
            } else {
                input.setUnit(getStepSize())
            }

            // A default quantity is set only for an empty, unfocused field that is not opened on
            // the sell side, not in amount mode and not an AMO order. Example: an hk stock with a
            // lot of 500 gets 500; a US stock gets 1.
            if (((input.getText().length == 0)) && !input.getEditText().hasFocus() && actionType != 2 && !binding.rbTradeByAmount.isChecked && ("AMO" != (this.entrustInfo?.key))) {
                if (!(stock.isUSStock) && (this.tradeInfo == null || !this.tradeInfo!!.isSupportAllowFractionalShares())) {
                    input.setCount(binding.quantityInput.getUnit())
                } else {
                    input.setCount(1.0)
                }
            }
        }

        // Update option multiplier
        if (stock.isUSStockOpt) {
            val multiplierText = getString(
                R.string.contract_size,
                getOptionMultiplier()
            )
            binding.tvContractSize.setText(multiplierText)
        }

        updateGreyMarketTip()
        updateSmartTriggerTip()
        updateAmountDisplay()

        // Only a keyboard extension that is open gets new bid/ask data, since onClose and onFocus
        // clear the reference.
        keyboardPriceTypeView?.setData(
            TradeDialogs.generateFollowBidAskPriceType(
                this.stock,
                this.quoteInfo
            )
        )

        // The broker view updates only when the order-book tab was added.
        if (stallFragments.contains(stallFragment)) {
            stallFragment.updateBroker(this.quoteInfo)
        }
    }





    open fun refreshMaxQuantity() {
        val isShort = isShortSellable
        val maxCloseQty = quantityResponse?.shortCloseQty ?: 0.0
        // The close quantity replaces max buy when shorting is possible and there is a short
        // position, or when the config's order is a short close, or for US short accounts.
        var isShowCloseQty = isShort && abs(maxCloseQty) > 0.0
        if (isShort && (tradeConfig?.orderInfo?.isShortClose == true || userInfo.currentIsUSShortAccount())) {
            isShowCloseQty = true
        }
        // The name isOddLot holds isTwoWayOrder; it hides the quick quantities, just as amount
        // mode and AMO do.
        val isOddLot = entrustInfo?.isTwoWayOrder() == true
        binding.layoutQuickQuantity.setGone(
            isOddLot || binding.rbTradeByAmount.isChecked || (entrustInfo?.getKey() == "AMO")
        )
        binding.tvMaxBuyTitle.text =
            if (isShowCloseQty) getString(R.string.max_close) else getString(R.string.max_buy)
        binding.yug.sci.text =
            if (isShowCloseQty) getString(R.string.max_close) else getString(R.string.max_buy)
        binding.yug.root.setVisible(tradeConfig?.isModifyOrder() == true || isOddLot)
        var maxBuy = if (isShowCloseQty) abs(maxCloseQty) else quantityResponse?.maxBuyQty ?: 0.0
        // A modify config takes all three maxima from the range's upper bound. ODD orders sell
        // only the odd part, and other figures are clamped at 0.
        val maxSell = if (tradeConfig?.isModifyOrder() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else if (entrustInfo?.getKey() != "ODD") {
            max(quantityResponse?.maxSellQty ?: 0.0, 0.0)
        } else {
            getMaxSellQtyUnits() ?: 0.0
        }
        val maxShortSell = if (tradeConfig?.isModifyOrder() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else max(quantityResponse?.shortSellQty ?: 0.0, 0.0)
        maxBuy = if (tradeConfig?.isModifyOrder() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else maxBuy
        val unit = binding.quantityInput.unit
        // Each quick option shows max ÷ n rounded down to whole units. Example: max 1000, unit
        // 100: ÷1 gives 1000 and ÷3 gives 300.
        val maxQty = intArrayOf(1, 2, 3, 4)
        binding.run {
            maxBuyOptions.forEachIndexed { index, view ->
                if (view is TextView) {
                    val qty = maxBuy / maxQty[index] / unit
                    view.text = Utils.addCommaForNumStr(getDecimalPlaces(), qty.toInt() * unit)
                }
            }
            maxSellOptions.forEachIndexed { index, view ->
                if (view is TextView) {
                    val qty = maxSell / maxQty[index] / unit
                    view.text = Utils.addCommaForNumStr(getDecimalPlaces(), qty.toInt() * unit)
                }
            }
            shortSellOptions.forEachIndexed { index, view ->
                if (view is TextView) {
                    val qty = maxShortSell / maxQty[index] / unit
                    view.text = Utils.addCommaForNumStr(getDecimalPlaces(), qty.toInt() * unit)
                }
            }
        }
        val yug: IncludeTradeMaxInfoBinding = binding.yug
        if (quantityResponse == null) {
            yug.cdo.text ="--"
            yug.rbc.text="--"
            yug.yay.text="--"
            yug.sun.text="--"
            yug.vng.text="--"
            yug.yrj.text="--"
        } else {
            val supportDecimal = if (stock.isCryptosCoin) 8 else {
                if (tradeInfo?.isSupportAllowFractionalShares == true) 4 else 0
            }
            // The cdo cell shows maxBuy only when the request price is above 0. The rbc and yay
            // cells show "--" for a negative or missing value.
            yug.cdo.text = if ((quantityResponse?.requestPrice ?: 0.0) > 0.0) Utils.addCommaForNumStr(supportDecimal, maxBuy) else "--"
            yug.rbc.text = if ((quantityResponse?.maxSellQty ?: -1.0) >= 0.0) {
                if (entrustInfo?.isOddLot() == true) Utils.addCommaForNumStr(supportDecimal, getMaxSellQtyUnits() ?: 0.0)
                else Utils.addCommaForNumStr(supportDecimal, quantityResponse!!.maxSellQty)
            } else "--"
            yug.yay.text = if ((quantityResponse?.purchasePower ?: -1.0) >= 0.0) {
                Utils.addCommaForNumStr(2, quantityResponse!!.purchasePower)
            } else "--"
            // Opened on the sell side with an empty quantity, the shown sell figure is parsed,
            // rounded down to whole steps (except for odd lots) and filled in. Example: 250 with
            // step 100 gives 200; a result of 0 fills nothing.
            if ((binding.quantityInput.text.isEmpty()) && actionType2 ==2) {
                if (!binding.rbTradeByAmount.isChecked || entrustInfo?.getKey() == "AMO") {
                    var nQty = yug.rbc.text.toString().toDoubleOrNull() ?: 0.0
                    if (entrustInfo?.isOddLot() != true) {
                        val stepSize  = getStepSize()
                        nQty = (nQty / stepSize).toInt() * stepSize
                    }
                    if (nQty != 0.0) {
                        binding.quantityInput.setCount(nQty)
                    }
                }
            }

            yug.sun.text = Utils.addCommaForNumStr(supportDecimal, quantityResponse!!.shortSellQty ?: 0.0)
            yug.vng.text = Utils.addCommaForNumStr(quantityResponse!!.shortPurchasePower ?: 0.0)
            yug.yrj.text = yug.yay.text
        }

        // TradeOrderSimpleFragment lays out its rows by orderSide; any other subclass uses
        // actionType2.
        if (this is TradeOrderSimpleFragment) {
            when (orderSide) {
                "B" -> {
                    binding.trMaxSell.setGone()
                    binding.trMaxBuy.visibility = View.INVISIBLE
                    binding.trShortSell.visibility = View.INVISIBLE
                }

                "S" -> {
                    binding.trMaxSell.visibility = View.INVISIBLE
                    val shortFractionEnabled = tradeConfig?.orderInfo?.isShortClose == true
                    if (shortFractionEnabled && isShowCloseQty)
                        binding.trMaxBuy.visibility = View.INVISIBLE else binding.trMaxBuy.setVisible(
                        userInfo.currentIsUSShortAccount()
                    )
                    binding.trShortSell.setVisible(!isShort)
                }
            }
        } else {
            when (actionType2) {
                0 -> {
                    if (tradeConfig?.isModifyOrder() == true) {
                        val tradeSide = tradeConfig?.orderInfo?.side
                        binding.trMaxSell.setVisible(tradeSide != "B")
                        if (tradeSide == "S") {
                            if (isShort && isShowCloseQty) {
                                binding.trMaxBuy.visibility = View.INVISIBLE
                                binding.trShortSell.setGone()
                            } else {
                                binding.trMaxBuy.setVisible(
                                    userInfo.currentIsUSShortAccount()
                                )
                                binding.trShortSell.visibility = View.INVISIBLE
                            }
                        } else {
                            binding.trMaxBuy.visibility = View.INVISIBLE
                            binding.trShortSell.visibility = View.INVISIBLE
                        }
                    } else {
                        binding.trMaxSell.setGone()
                        binding.trMaxBuy.setVisible(userInfo.currentIsUSShortAccount())
                        if (isShort) {
                            binding.trShortSell.setGone()
                        } else binding.trShortSell.visibility = View.INVISIBLE
                    }
                }

                1, 2 -> {
                    binding.trMaxSell.setVisible(
                        actionType2 != 1
                    )
                    binding.trMaxBuy.setVisible(
                        actionType2 != 2 || userInfo.currentIsUSShortAccount()
                    )
                    if (isShort) {
                        binding.trShortSell.setVisible(
                            actionType2 != 2
                        )
                    } else {
                        binding.trShortSell.visibility = View.INVISIBLE
                    }
                }

                else -> {}
            }
        }
        val viewGroups = arrayOf<ViewGroup>(
            yug.suk, yug.vcz, yug.uay, yug.vuq,
            yug.vjv, yug.ose
        )
        // The cell groups are shown per side: 0, 1 and 2 each show a different set, and other
        // values leave them as they were.
        when (actionType2) {
            0 -> {
                yug.suk.setGone()
                yug.vuq.setVisible(userInfo.currentIsUSShortAccount())
                yug.vcz.setVisible(userInfo.currentIsUSShortAccount() || dailyMarginEnabled)
                yug.uay.setVisible(!isShort)
                yug.vjv.setVisible(!isShort)
                yug.ose.setVisible(!dailyMarginEnabled)
            }
            1 -> {
                yug.suk.setGone()
                yug.vuq.visibility = View.INVISIBLE
                yug.vcz.setVisible(userInfo.currentIsUSShortAccount() || dailyMarginEnabled)
                yug.uay.visibility = View.INVISIBLE
                yug.vjv.visibility = View.INVISIBLE
                yug.ose.setVisible(!dailyMarginEnabled)
            }
            2 -> {
                yug.suk.visibility = View.INVISIBLE
                yug.vuq.setVisible(userInfo.currentIsUSShortAccount())
                yug.vcz.visibility = View.INVISIBLE
                yug.uay.setVisible(!isShort)
                yug.vjv.setVisible(!isShort)
                yug.ose.visibility = View.INVISIBLE
            }
        }
        // Rebuild the grid from the groups that are visible
        yug.root.removeAllViews()
        viewGroups.forEachIndexed { index, it ->
            if (it.visibility == View.VISIBLE) {
                val row = if (it == yug.vjv || it == yug.ose) 2 else 1
                yug.root.addView(it, GridLayout.LayoutParams(GridLayout.spec(row - 1), GridLayout.spec(GridLayout.UNDEFINED, 1f)))
            }
        }
    }

    override fun onTabChanged(position: Int) {
        // Every tab change reruns resetForm.
        resetForm()
        // Unless either organization constant has appType 63, positions 2, 3 and 4 jump to the
        // today, condition and smart tabs, if listed, and reload them.
        if (Organization.FUCHANG.appType != 63 && Organization.FUCHANG_HS.appType != 63) {
            if (position == 2) {
                val index =
                    stallFragments.indexOf(todayOrderFragment)
                if (index != -1) {
                    tabLayout.setCurrentTab(index)
                    todayOrderFragment.refreshData()
                }
            }
            if (position == 3) {
                val index =
                    stallFragments.indexOf(conditionOrderFragment)
                if (index != -1) {
                    tabLayout.setCurrentTab(index)
                    conditionOrderFragment.refreshData()
                }
            }
            if (position == 4) {
                val index =
                    stallFragments.indexOf(smartOrderFragment)
                if (index != -1) {
                    tabLayout.setCurrentTab(index)
                    smartOrderFragment.refreshData()
                }
            }
            // The tick passes through the 500 ms delay and the 200 ms throttle before the tab
            // strip redraws.
            if (emitter != null) {
                emitter!!.onNext(1)
            }
        }
    }

    open fun refreshOrderPanel() {
        // The quantity tip is hidden for the usoption market and shown for every other market.
        if ("usoption".equals(stock.market, true)) {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, false)
        } else {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, true)
        }
        val sbType = currencyHelper.getStockCode(stock)
        binding.tvUnitHint.text = String.format("(%s)", sbType)
        binding.tvQuantityUnit.text = sbType
        binding.tvQuantityUnit.text = sbType
        binding.tvQuantityUnit.text = sbType
        binding.tvQuantityUnit.text = sbType
        binding.tvQuantityUnit.text = sbType
        binding.tvQuantityUnit.text = sbType
        // The order matters: order types must exist before ensureHoldInfo, hints and price input
        // read entrustInfo, and max quantities are redrawn after the side is set.
        showStock()
        updateTitle()
        updateButtonLabels()
        refreshPriceField()
        ensureHoldInfo()
        refreshHints()
        updateCountInput()
        refreshPriceInput()
        refreshAfterResult()
        refreshTradeMode()
        updatePreAfterVisibility()
        refreshMaxQuantity()
        updateModifyInfo()
        // 下单面板买卖初始化时判别: a config's pending order keeps its side.
        tradeConfig?.orderInfo?.side?.let { orderSide = it }
        // setEntrustSide also redraws max quantities and button states.
        setEntrustSide(orderSide)
        refreshMaxQuantity()
        // hideLoading asks the order view to reload the stock.
        hideLoading()
        // Daily-margin accounts, and US stocks with the night-trading flag, also report the stock
        // to the order view. The margin rows show only for daily margin.
        if (dailyMarginEnabled || stock.isUSStock && FeatureChecker.isEnabled(Feature.ORDER_NIGHTTRADING_US)) {
            currencyHelper.onStockSelected(stock)
            binding.trDailyMarginRatio.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
            binding.layoutDailyMarginAmount.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
        }
    }

    /** 港股灰股，且已有行情 */
    protected val isAllowFractional: Boolean
        get() {
            // Requires the hk market, a loaded quote and the grey flag.
            if (!"hk".equals(stock.market, true)) {
                return false
            }
            if (quoteInfo == null) {
                return false
            }
            return stock.isGrey_flag
        }

    /** 港股时，按委托方向和输入价格判断 */
    protected fun validateHkEntrustPrice(entrustSide: String): Boolean {
        //港股市场
        if ("hk" != stock.market) {
            return false
        }
        // False for every market except hk. The hk check needs the typed price and the current
        // quote.
        val price = binding.priceInput.text
        return TradeDialogs.shouldShowBestPriceTip(entrustSide, price, quoteInfo)
    }

    protected val currencyHelper: OrderTradeView
        protected get() {
            val activity: FragmentActivity = requireActivity()
            // The host must be a TradeOrderActivity with an order view, otherwise the !! throws a
            // NullPointerException.
            return (activity as? TradeOrderActivity)?.getOrderTradeView()!!
        }


    // 内部状态

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        initContent()
        // Count events and tab changes push ticks. The first redraw waits 500 ms, and bursts
        // collapse to the last tick per 200 ms. onDestroyView disposes the subscription.
        refreshDisposable = Observable.create<Int> { rx -> storeEmitter(rx) }
            .delay(500, TimeUnit.MILLISECONDS)
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> { tabLayout.notifyDataSetChanged() }, Consumer<Throwable> { it.printStackTrace() })

        // The stock argument is required (the !! throws without it). The side is copied into
        // actionType2 as the starting current side.
        stock = arguments?.getParcelable<Stock>("DATA_STOCK")!!
        actionType = arguments?.getInt("DATA_ACTION_TYPE", 0) ?: 0
        this.actionType2 = actionType
        tradeConfig = arguments?.getParcelable("DATA_TRADE_CONFIG")
        dailyMarginEnabled = SingleManager.getUserInfo().currentIsHKDailyMarginAccount()
        setupTabs()
        // One page per listed fragment, all kept alive offscreen, titled from items.
        pagerAdapter = TradeFragmentPagerAdapter(childFragmentManager, stallFragments, items)
        viewPager.setOffscreenPageLimit(stallFragments.size)
        viewPager.setAdapter(pagerAdapter)
        tabLayout.setViewPager(viewPager)
        val config = tradeConfig
        if (config != null) {
            // 没有子页面时固定顶部区域高度
            if (config.isFixedHeight() && stallFragments.size == 0) {
                collapsingToolbar.setMinimumHeight(
                    UIUtil.getWindowScreenHeight(
                        requireContext()
                    ) / 2
                )
                val params = scrollView.layoutParams as CollapsingToolbarLayout.LayoutParams
                params.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                scrollView.layoutParams = params
            }
        }
        // 初始化模式
        orderSide = if (actionType2 == 2) "S" else "B"
        registerEventListeners()
        // 设置事件监听
        binding.tvPriceTitle.setOnClickListener { showPriceMenu(it) }
        binding.tvRiskTips.setOnClickListener { showRiskTips(it) }
        binding.tvSubOrderType.setOnClickListener { onOrderTypeClick(it) }
        binding.tvOrderType.setOnClickListener { showDropdownFor(it) }
        binding.tvOrderValidity.setOnClickListener {
            showFloorMenu(it)
        }
        // Changes to any trigger field re-check the buttons and the smart tip. Only the main
        // trigger also updates the totals.
        for (inputView in arrayOf(binding.triggerPriceInput, binding.triggerPriceUpperInput, binding.triggerPriceLowerInput)) {
            inputView.setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    refreshOrderState()
                    updateSmartTriggerTip()
                    if (inputView == binding.triggerPriceInput) {
                        updateAmountDisplay()
                    }
                    applyQuantityLimit(inputView)
                }
            })
        }
        binding.triggerValueInput.apply {
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    updateAmountDisplay()
                    updateCountCheckTip()
                    refreshOrderState()
                    applyQuantityLimit(this@apply)
                }
            })
            getSetting().setOnClickListener {
                showPriceMenu(it)
            }
        }
        binding.smartLimitPriceInput.setTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateSmartTriggerTip()
                refreshOrderState()
                updateAmountDisplay()
                applyQuantityLimit(binding.smartLimitPriceInput)
            }
        })
        // 设置输入框监听
        binding.priceInput.apply {
            // The price settings icon opens the price-type popup.
            getSetting().setOnClickListener { showInputPopup(this, it) }
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    updateAmountDisplay()
                    updateCountCheckTip()
                    refreshOrderState()
                    stallFragment.notifyItemsChanged()
                    refreshOrderState()
                    applyQuantityLimit(this@apply)
                    updateSmartTriggerTip()
                    // Typing in the price field drops the price type, so quote updates stop
                    // overwriting the price, and re-checks the over-price tip.
                    if (this@apply.getEditText().hasFocus()) {
                        updatePriceInput(StallConditionPopup.ConditionItem.createByCode(""))
                        updateOverPriceTip()
                    }
                    // Price tracking or AMO converts the amount into a quantity on each price
                    // change.
                    if (binding.cbTrackPrice.isChecked() || entrustInfo?.key == "AMO") {
                        updateCountFromAmount()
                    }
                }
            })
            setOnAddOrSubClickListener { add -> refreshOrderState() }
            installKeyboard(this)
        }
        binding.quantityInput.apply {
            getSetting().setImageResource(R.drawable.selector_trade_setting_up_down)
            getSetting().setSelected(true)
            getSetting().setOnClickListener {
                onInfoTableToggleClick(it)
            }
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    updateAmountDisplay()
                    updateCountCheckTip()
                    refreshOrderState()
                }
            })
        }
        // Amounts take 0.01 precision and step by 1; each change recomputes the whole-share
        // quantity.
        binding.amountInput.apply {
            getEditText().setHint(getString(R.string.please_input_amount))
            getSetting().setVisibility(View.INVISIBLE)
            setUnit(0.01)
            setStep(1.0)
            setTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    updateCountFromAmount()
                }
            })
        }
        binding.tvStopSurplusTitle.setOnClickListener {

            showStopSurplusHelp(it)
        }
        // 数量快捷按钮
        binding.ivAddCustomQuantity.setOnClickListener { openCustomQuantity(it) }
        binding.tvMaxBuyTitle.setOnClickListener { onStallClick(it) }
        binding.tvOrderValidityTitle.setOnClickListener { showTimeInForceTip(it) }
        binding.tvStock.setOnClickListener {
            openSymbolSearch()
        }
        binding.tvPreAfterTitle.setOnClickListener { showOutsideDescriptionDialog(it) }
        // 订单类型
        binding.llTriggerType.setOnCheckedChangeListener { group, checkedId ->
            onSpreadTypeChanged()
        }
        binding.rgAllow.setOnCheckedChangeListener { group, checkedId ->
            onFractionalChanged(
                group,
                checkedId
            )
        }
        // Every quick-quantity label fills its text into the quantity, with commas removed; text
        // that is not a number becomes null.
        for (group in arrayOf(binding.maxBuyOptions, binding.maxSellOptions, binding.shortSellOptions, binding.layoutCustomQuantity)) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is TextView) {
                    child.setOnClickListener { v -> binding.quantityInput.setCount((v as TextView).text.toString().replace(",", "").toDoubleOrNull()) }
                }
            }
        }
        binding.tvMaxBuyLink.setOnClickListener { v -> onConfirmClick(v) }
        binding.tvMaxSellLink.setOnClickListener { selectMaxSellQuantity() }
        binding.layoutUnlock.setOnClickListener { onSubmitClick(it) }
        binding.tvOrderTypeTitle.setOnClickListener { onOrderTypeHelpClick(it) }
        // 刷新订单
        binding.btnSell.setOnClickListener { onRefreshClick(it) }
        binding.bcanEntry.setOnClickListener { onBcanHkClick(it) }
        // The disclaimer named at the end of the tip is a link to its page.
        val ds = binding.tvSmartOrderLicenseTip
        val link = getString(R.string.the_relevant_disclaimer)
        val linkText = SpannableStringBuilder(ds.text).append(link)
        linkText.setSpan(ForegroundColorSpan(ResUtils.getTopColor(R.color.colorPrimary)), linkText.length - link.length, linkText.length, 0)
        ds.text = linkText
        ds.setOnClickListener {
            CommonWebViewActivity.start(
                requireContext(),
                "",
                HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=SmartOrderDisclaimer&intel_source=1")
            )
        }

        // 允许交易
        binding.rgTradeType.setOnCheckedChangeListener { group, checkedId ->
            onAllowChanged(
                group,
                checkedId
            )
        }
        binding.tvFundAllocation.setOnClickListener { openFundAllocation() }

        binding.tvInfo.setText("--")

        // The panel is built first so that orderTypePopup has its data before fillOrderFields
        // looks types up in it.
        refreshOrderPanel()
        fillOrderFields()

        TradeConfigManager.fetchGtdExpireDayIfNeeded()

        TradeConfigManager.fetchVaDerivativeIfNeeded()

        // Cost prices load asynchronously, so a smart buy redraws its tip when assets arrive.
        assetsModel.getAssetsData().observe(this) {
            if (entrustInfo?.isSmartBuy() == true) {
                updateSmartTriggerTip()
            }
        }
    }



    override fun onOrderChanged() {
        refreshMaxQuantity()
    }

    override fun onQuoteLoaded(quoteData: QuoteInfo?) {
        // A first load and a refresh go through the same handler; only the forced flag differs.
        onQuoteUpdated(quoteData, false)
    }

    override fun onQuoteRefresh(quoteInfo: QuoteInfo?) {
        onQuoteUpdated(quoteInfo, true)
    }

    override fun onOrdersLoaded(internationalOrders: MutableList<Any?>?) {
        todayOrderFragment.refreshData()
    }

    override fun onLoadStart() {
        (activity as? TradeOrderActivity)?.getOrderTradeView()?.dismissLoading()
    }

    override fun onLoadFinished() {
        refreshOrderState()
    }

    override fun onDestroy() {
        super.onDestroy()
        onLoadStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refreshDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // After a trade login with the BCAN flag on, every resume runs the BCAN check.
        if (FeatureChecker.isEnabled(Feature.ORDER_BCAN_HK) && userInfo.isTradeLogin) {
            binding.bcanEntry.performClick()
        }
    }

    override fun onEmpty() {
        Tip.showShortToastById(R.string.submit_success)
        // A config marked to reset after submit reruns resetAfterSubmit; otherwise resetForm.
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
        // A smart order shows its limit price when the price type is limit, otherwise the
        // price-type label; other orders show the formatted main price.
        val entrustPrice = if (this.entrustInfo?.isSmartOrder == true) {
            if (accountState?.isLimitOrder == true) {
                PriceTextFormatter.formatPrice(binding.smartLimitPriceInput.text.toString().toDoubleOrNull())
            } else {
                binding.tvSmartEntrustPriceType.text.toString()
            }
        } else {
            if (this.entrustInfo?.key == "AMO") {
                PriceTextFormatter.formatPrice(binding.priceInput.text.toDoubleOrNull())
            } else {
                PriceTextFormatter.formatPrice(binding.priceInput.text.toString().toDoubleOrNull())
            }
        }
        val stopPrice =
            PriceTextFormatter.formatPrice(binding.triggerPriceInput.text.toString().toDoubleOrNull())
        val estimatedValue = calculateEstimatedValue()
        val estimatedValueFormatted = PriceTextFormatter.formatPrice(estimatedValue, decimals = 3)
        // Order type keys "1" and "2" take the cost price as base, the others the quote
        val basePrice = if (arrayOf("1", "2").contains(this.entrustInfo?.key)) {
            getCostPrice() ?: 0.0
        } else {
            getRealPriceNow(quoteInfo) ?: 0.0
        }
        val priceText = if (binding.rbPercentTrigger.isChecked) {
            val percent = binding.triggerValueInput.text.toString()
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
        val offsetText = PriceTextFormatter.formatPrice(
            binding.stopSurplusPriceInput.text.toString().toDoubleOrNull(),
            decimals = 2
        )
        val spreadText = PriceTextFormatter.formatPrice(
            binding.stopLossPriceInput.text.toString().toDoubleOrNull(),
            decimals = 2
        )
        val totalAmountText = binding.tvTotalAmount.text.toString()
        val leverageRatio = tradeInfo?.leverageRatio
        val leverageAmount: String
        val fundReuseAmount: String
        // With leverage, the shown fund texts are stripped to digits and dots. Example: "1,200.00"
        // gives 1200.00, and the leverage amount is the leverage fund minus the reused fund.
        if ((leverageRatio?.toInt() ?: 0) > 0) {
            val decimalView1 = binding.tvLeverageFund.text
            val leverageFund = decimalView1.replace("[^0-9.]".toRegex(), "").toDouble()
            val decimalView2 = binding.tvFundReuse.text
            val fundReuse = decimalView2.replace("[^0-9.]".toRegex(), "").toDouble()
            leverageAmount = PriceTextFormatter.formatPrice(leverageFund - fundReuse, decimals = 2)
            fundReuseAmount = binding.tvFundReuse.text.toString()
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
            currencyHelper.getOrderText(getCurrencyCode(), stock.market),
            isAllowFractional,
            isCashSideValue,
            (expiryOption ?: ExpiryDatePopup.ExpiryOption.of("DAY"))!!,
            expireDate ?: "",
            dailyMarginEnabled,
            leverageAmount,
            fundReuseAmount
        ) { id: Long, checked: Boolean, confirmDialog: YXDialog ->
            TradeDialogs.setModifyDoubleCheck(!checked)
            // Ticking the box turns off the modify double-check for later. A modify config sends a
            // change to the pending order; a SPAC config only runs the SPAC check. Any other
            // config, or none, places the order.
            if (tradeConfig?.isModifyOrder() == true) {
                // A modify config changes the pending order instead of placing a new one.
                modifyOrder(id, confirmDialog)
            } else if (tradeConfig?.isQuickOrderEnabled() == true) {
                placeOrder(entrustSide, id, confirmDialog, basePrice, estimatedValue)
            } else if (tradeConfig?.isSpacOrderEnabled() == true) {
                confirmDialog.dismiss()
                TradeDialogs.checkSpacTrade(requireActivity())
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
        // A null type is ignored. The side changes through set(), which does nothing when the side
        // is already current.
        if (entrustInfo == null) return

        val currentEntrustInfo = this.entrustInfo
        this.entrustInfo = entrustInfo

        val isConditionOrder = entrustInfo.isConditionOrder
        if (isConditionOrder) {
            // Two-way condition orders switch to sell. Other condition orders return to the
            // opening side.
            val isTwoWayOrder = entrustInfo.isTwoWayOrder
            if (isTwoWayOrder) {
                set(stock, 2)
            } else {
                set(stock, actionType)
            }
            ViewVisibilityUtils.setVisible(binding.trTotalPriceOrUnit, isTwoWayOrder || dailyMarginEnabled)
        } else if (entrustInfo.isSmartOrder) {
            // Smart buy switches to side 1 and smart sell to side 2.
            if (entrustInfo.isSmartBuy) {
                set(stock, 1)
            }
            if (entrustInfo.isSmartSell) {
                set(stock, 2)
            }
            binding.trTotalPriceOrUnit.visibility =
                if (dailyMarginEnabled) View.GONE else View.VISIBLE
            // Keys "1" and "2" force percent mode and hide the trigger-type row.
            if (arrayOf("1", "2").contains(entrustInfo.key)) {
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

        // The iceberg row is rebuilt only when the order moves into or out of the condition group.
        if (entrustInfo.isConditionOrder xor (currentEntrustInfo?.isConditionOrder ?: false)) {
            refreshTradeMode()
        }

        entrustInfo.apply {
            // Amount trading needs a US stock, the amount flag, and no reset-after-submit config.
            // It is offered only for plain LMT, NIGHT_LMT and MKT orders, and quantity mode is
            // always selected again.
            if (!stock.isUSStock() || !FeatureChecker.isEnabled(Feature.ORDER_TRADE_AMOUNT_US) || tradeConfig?.isResetAfterSubmit() == true) {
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
            // Condition orders go through applyPriceType, which runs the refresh chain itself.
            applyPriceType(entrustInfo)
        } else {
            if (entrustInfo.isSmartOrder) {
                quoteInfo?.let { selectedTick ->
                    val price = getRealPriceNow(selectedTick)
                    fillDefaultPrice(price ?: 0.0)
                }

                binding.triggerValueInput.setText("")
                // The trigger radios are re-added so that key "13" lists percent first and other
                // keys list price first.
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
            refreshAmountFields()
            refreshPriceInput()
            updateAmountDisplay()
            resetForm()
            refreshMaxQuantity()
            updateFooterState()
            refreshHints()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 88 reloads the custom quantities.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == 88) {
            refreshAfterResult()
        }
    }

    override fun setRightText(count: CharSequence) {
        // Empty or "--" counts from the order book are ignored; text that is not a number sets a
        // null count.
        if (!TextUtils.isEmpty(count) && !TextUtils.equals(
                count,
                "--"
            )
        ) {
            binding.quantityInput.setCount(count.toString().toDoubleOrNull())
        }
    }

    override fun getCurrentMarket(): String {
        // Amount-type orders report "-1"; others report the typed price text.
        return if (isQuantityHidden()) "-1" else binding.priceInput.text
    }

    override fun onStockInfoLoaded(stockTradeInfo: StockTradeInfo?) {
        this.tradeInfo = stockTradeInfo
        val leverageRatio = stockTradeInfo?.leverageRatio
        if (leverageRatio != null) {
            // Example: a ratio of 5.0 shows "5X".
            binding.tvLeverageRatio.text = "${leverageRatio.toInt()}X"
        }
        // The order types are refreshed for the current side and night support, but not applied
        // here.
        orderTypePopup.updateOrderTypes(
            stock.market,
            actionType2,
            isAllowFractional,
            dailyMarginEnabled,
            stockTradeInfo?.supportNightSession == true
        )
        if (stockTradeInfo != null && stockTradeInfo.isSupportAllowFractionalShares == true) {
            refreshMaxQuantity()
        }
    }

    override fun onRefresh() {
        refreshOrderState()
        // Crypto skips the input limits, which onQuoteUpdated sets from the tick size.
        if (stock.isCryptosCoin()) {
            return
        }
        arrayOf(
            binding.triggerPriceInput,
            binding.stopSurplusPriceInput,
            binding.stopLossPriceInput,
            binding.priceInput,
            binding.smartLimitPriceInput,
            binding.triggerValueInput
        ).forEach { applyQuantityLimit(it) }
    }

    protected val isShortSellable: Boolean get() {
        // US options need the option-shorting flag or an option account. US stocks need the short
        // flag or a short account. Other markets are never short-sellable.
        return when  {
            stock.isUSStockOpt() -> return FeatureChecker.isEnabled(Feature.OPTION_SHORTSELLING_ACCOUNT_OPEN) || userInfo.currentIsUSOptionAccount()
            stock.isUSStock() -> return FeatureChecker.isEnabled(Feature.ORDER_US_SHORT) || userInfo.currentIsUSShortAccount()
            else -> false
        }
    }

    override fun hideLoading() {
        currencyHelper.refreshStock(stock, false)
    }

    /**
     * A quote permission of 1 gives the keyboard its quote view. A non-zero permission shows the
     * price settings icon.
     */
    protected val quotePermission2: Int get() = userInfo.getQuotePermission(stock.market)

    protected fun openSymbolSearch() {
        // Option accounts open the option chain and daily-margin accounts the intraday list. The
        // usoption market opens nothing; other cases search the enabled markets, limited to us for
        // short accounts.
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
            if (FeatureChecker.isEnabled(Feature.TRADE_ACCOUNT_US)) {
                markets.add("us")
            }
            if (FeatureChecker.isEnabled(Feature.TRADE_ACCOUNT_HK)) {
                markets.add("hk")
            }
            if (FeatureChecker.isEnabled(Feature.TRADE_ACCOUNT_CN)) {
                markets.add("sh")
                markets.add("sz")
            }
            if (userInfo.currentIsUSShortAccount()) {
                markets.clear()
                markets.add("us")
            }
            intent.putStringArrayListExtra("key_search_markets", markets)
            startActivity(intent)
        }
    }

    fun checkTradePassword() {
        // Without a trade password, the user is sent to set one. With biometrics enabled and the
        // lock on, the biometric flow runs; otherwise the password dialog runs.
        if (!userInfo.isTradePassword) {
            UserUtil.showNoTradePwdDialog(
                requireActivity()
            ) { SetTradePwdActivity.start(requireContext()) }
        } else if (UserUtil.isBiometricAuthEnabled()) {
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
        // Sets the side without touching inputs; unlike set(), it does not change actionType2.
        this.orderSide = entrustSide
        refreshMaxQuantity()
        refreshOrderState()
    }

    /**
     * 下单基础类
     */



    /**
     * 最大可买，最大可卖
     */


    protected val userInfo: UserInfo
        get() = SingleManager.getUserInfo()

    /**
     * 修改订单
     */

    abstract fun initContent()


    // 买入：先校验，再以 "B" 方向提交
    protected fun onBuyClick() {
        // The buy flow, mirroring setupSellButton: price-unit check, then trade check, then
        // checkAndSubmit("B").
        checkPriceUnit {
            runWithTradeCheck { checkAndSubmit("B") }
        }
    }

    /**
     * Runs block once the trade account is unlocked; a locked account asks for the trade password
     * first and the order is tapped again afterwards. A modify or cancel config goes through the
     * modify checks instead.
     */
    private fun runWithTradeCheck(block: () -> Unit) {
        if (!userInfo.isTradeLogin) {
            checkTradePassword()
            return
        }
        if (tradeConfig?.isModifyOrder() == true || tradeConfig?.isCancelOrder() == true) {
            checkAndEntrust(orderSide)
            return
        }
        block()
    }

    /**
     * 数量加载完成加载
     */
    override fun onQuantityLoaded(quantityResponse: TradeQuantityResponse?) {
        // A null response keeps the previous figures, and max quantities redraw only once some
        // response exists.
        quantityResponse?.let {
            this.quantityResponse = it
        }
        if (this.quantityResponse!=null) {
            refreshMaxQuantity()
        }
    }

    protected fun bindKeyboard(view: View) {
        keyboardHelper.showForStock(view, stock, false)
    }

    override fun onError() {
        updateSubmitButtons()
    }


    /**
     * The dispatcher is notified before the range is stored, then the max rows, modify info and
     * iceberg floor are redrawn from it.
     */
    override fun onModifyRangeLoaded(it: ModifyRangeResponse) {
        TradeEventDispatcher.notifyModifyRangeLoaded(this, it)
        this.modifyRange = it
        refreshMaxQuantity()
        updateModifyInfo()
        refreshTradeMode()
    }


}
