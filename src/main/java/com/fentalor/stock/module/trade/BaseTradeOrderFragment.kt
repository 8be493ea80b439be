package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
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
import cdz.parseDoubleOrNull
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeMaxInfoBinding
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.option.OptionChainActivity
import com.fentalor.stock.module.quote.optional.OptIntradayStockActivity
import com.fentalor.stock.module.quote.search.SearchActivity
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
import com.fentalor.stock.module.trade.views.SmartOrderPriceTypePopupWindow
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.StallConditionPopup.ConditionItem
import com.fentalor.stock.module.trade.views.TradeTypePopup
import com.fentalor.stock.module.user.AccountSafeActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.ResUtils as ResourceUtils
import com.fentalor.stock.utils.TextLinkHelper
import com.fentalor.stock.utils.TradeConfigManager
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.addToGrid
import com.fentalor.stock.utils.gone
import com.fentalor.stock.utils.goneIf
import com.fentalor.stock.utils.goneIt
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setInvisible
import com.fentalor.stock.utils.setVerticalOffset
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.showIt
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.visible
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
import ext.buySidePrice
import ext.lastPrice
import ext.sellSidePrice
import ext.toFixedText
import ext.toPriceText
import feature.FeatureChecker
import format.formatDouble
import format.formatDoubleDigits
import format.getValue
import format.toPriceText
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
import kotlin.Lazy
import kotlin.math.abs
import kotlin.math.max
import numberutil.parseDouble
import orderdialog.OrderDialogHelper
import pricing.PriceLimits
import quote.QuoteHelper
import textutil.StringUtils
import trade.order.dialog.PriceTextFormatter
import trade.order.dialog.TradeDialogs
import trade.order.dialog.format
import trade.order.dialog.formatAmount
import trade.order.dialog.formatNumber
import tradeconfig.TradeConfig
import tradeevent.ConditionCountEvent
import tradeevent.HoldCountEvent
import tradeevent.OrderCountEvent
import tradeevent.SmartCountEvent
import tradeflow.QuotePrices
import tradeorder.PriceCalculator
import tradeutil.OrderDialogs
import tradeutil.QuoteUtils
import tradeutil.formatNumber
import tradeutil.formatPrice
import tradeutil.latestPrice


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
        const val DATA_STOCK = "DATA_STOCK"
        const val DATA_TRADE_CONFIG = "DATA_TRADE_CONFIG"
        const val DATA_ACTION_TYPE = "DATA_ACTION_TYPE"

        fun newInstance2(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // The arguments are set on the fragment passed in, and that same instance is returned.
            // tradeConfig may be stored as null.
            val args = Bundle().apply {
                putParcelable(DATA_STOCK, stock)
                putInt(DATA_ACTION_TYPE, actionType)
                putParcelable(DATA_TRADE_CONFIG, tradeConfig)
            }
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        private fun onRefreshClick(fragment: BaseTradeOrderFragment<*>, it: View) {
            fragment.setupSellButton()
        }

        @JvmStatic
        private fun onFractionalChanged(fragment: BaseTradeOrderFragment<*>, group: RadioGroup, checkedId: Int) {
            // Any checked id other than rb_allow maps to 0. The initial -1 means no choice has
            // been made yet.
            fragment.selectedIndex = if (checkedId == R.id.rb_allow) 1 else 0
        }

        @JvmStatic
        private fun showPriceTypeMenu2(fragment: BaseTradeOrderFragment<*>, anchor: View?) {
            // The callback is set before showing, so a pick goes to onPriceTypeChosen. Items must
            // be OrderType, or the cast throws.
            fragment.getOrderViewModel().setCallback { pos, item ->
                fragment.onPriceTypeChosen(pos, item as OrderTypePopup.OrderType)
            }
            fragment.getOrderViewModel().showAsDropDown(anchor)
        }

        @JvmStatic
        private fun openRiskDisclosure2(fragment: BaseTradeOrderFragment<*>) {
            CommonWebViewActivity.start(fragment.requireActivity(), "", HttpDomainPath.buildWebUrl("/hqzx/market/risk-disclosure.html#/?type=1"))
        }

        @JvmStatic
        private fun showFloorMenu(fragment: BaseTradeOrderFragment<*>, anchor: View?) {
            // Items from the validity menu must be ExpiryOption for this cast to succeed.
            fragment.getValidityViewModel().setCallback { pos, item ->
                fragment.onPriceOptionChosen(pos, item as ExpiryDatePopup.ExpiryOption)
            }
            fragment.getValidityViewModel().showAsDropDown(anchor)
        }

        @JvmStatic
        private fun openCustomQuantity(fragment: BaseTradeOrderFragment<*>, anchor: View?) {
            // The result comes back to onActivityResult under request code 88.
            fragment.startActivityForResult(CustomQuantityActivity.newIntent(fragment.requireContext()), 88)
        }
        /**
         * This fills the arguments of the given fragment and returns that same instance.
         * tradeConfig may be null.
         */
        fun newInstance(stockDetail: Stock, flag: Int, tradeConfig: TradeConfig?, fragment: BaseTradeOrderFragment<*>): BaseTradeOrderFragment<*> {
            val b = Bundle()
            b.putParcelable("DATA_STOCK", stockDetail)
            b.putInt("DATA_ACTION_TYPE", flag)
            b.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            fragment.arguments = b
            return fragment
        }
        // Empty callback.
        @JvmStatic
        private fun doNothing(): Unit {}
        /**
         * The callback is set before showing, so a selection always goes to this fragment's price
         * input.
         */
        @JvmStatic
        private fun showPriceMenu(fragment: BaseTradeOrderFragment<*>, view: View): Unit { fragment.getStallViewModel().setCallback { _, item -> fragment.applyPriceInput(item as StallConditionPopup.ConditionItem) }; fragment.getStallViewModel().showAsDropDown(view) }
        @JvmStatic
        private fun forwardPriceTypeSelected(fragment: BaseTradeOrderFragment<*>, position: Int, item: PriceTypeSelector.OrderType) { fragment.applyPriceType(item) }
        // Empty callback.
        @JvmStatic
        private fun doNothingAgain(): Unit {}
        @JvmStatic
        private fun onAllowChanged(fragment: BaseTradeOrderFragment<*>, group: RadioGroup, checkedId: Int): Unit { fragment.refreshAmountFields() }
        /**
         * A configured GTD expiry of 0 or less falls back to 180 days. For example, 0 gives 180
         * and 90 gives 90.
         */
        @JvmStatic
        private fun showExpireDatePicker(fragment: BaseTradeOrderFragment<*>, view: View): Unit { val gtdExpireDay = TradeConfigManager.getGtdExpireDay(); val maxDays = if (gtdExpireDay <= 0) 180 else gtdExpireDay; val activity = fragment.requireActivity(); TradeDialogs.showValidDatePicker(activity, fragment.expireDate, maxDays, { date -> fragment.onExpireDateSelected(date) }) }
        @JvmStatic
        private fun onExpiryOptionSelected(fragment: BaseTradeOrderFragment<*>, position: Int, option: ExpiryDatePopup.ExpiryOption) { fragment.applyValidity(option) }
        @JvmStatic
        private fun forwardSmartPriceType(fragment: BaseTradeOrderFragment<*>, position: Int, item: PriceTypeSelector.OrderType) { fragment.applySmartPriceType(item as SmartOrderPriceTypePopupWindow.SmartPriceType) }
        /**
         * Focus is cleared before the popup opens. The callback is set on every show so the chosen
         * item goes back to this inputView.
         */
        @JvmStatic
        private fun showInputPopup(inputView: TradeInputViewV3, fragment: BaseTradeOrderFragment<*>, view: View) { inputView.editText.clearFocus(); fragment.getHelperViewModel().setCallback { position, item -> onConditionItemSelected(inputView, fragment, position, item) }; fragment.getHelperViewModel().showAsDropDown(view) }
        fun newInstance(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // Arguments go onto the fragment passed in, and that same instance is returned, so any
            // arguments it already had are replaced.
            val bundle = Bundle()
            bundle.putParcelable("DATA_STOCK", stock)
            bundle.putInt("DATA_ACTION_TYPE", actionType)
            bundle.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            fragment.arguments = bundle
            return fragment
        }
        fun newInstance2(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // Arguments are set on the given fragment and that same instance is returned; a null
            // tradeConfig is stored as null.
            fragment.apply {
                arguments = Bundle().apply {
                    putParcelable("DATA_STOCK", stock)
                    putInt("DATA_ACTION_TYPE", actionType)
                    putParcelable("DATA_TRADE_CONFIG", tradeConfig)
                }
            }
            return fragment
        }

        /**
         * This replaces any arguments already set on f and returns that same instance; tradeConfig
         * may be null.
         */
        fun newInstance2(stock: Stock, actionType: Int, tradeConfig: TradeConfig?, f: BaseTradeOrderFragment<*>): BaseTradeOrderFragment<*> {
            val args = Bundle()
            args.putParcelable("DATA_STOCK", stock)
            args.putInt("DATA_ACTION_TYPE", actionType)
            args.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            f.arguments = args
            return f
        }

        private fun dismissDialog(dialog: YXDialog, it: View?) {
            dialog.dismiss()
        }

        private fun onBcanHkClick(fragment: BaseTradeOrderFragment<*>, v: View?) {
            if (FeatureChecker.isEnabled(Feature.ORDER_BCAN_HK)) {
                // With the flag off, the BCAN check is skipped and the order is prepared directly.
                TradeDialogs.checkBcanAndRun(fragment.requireActivity(), fragment.currentStock().market, BcanConfirmListener(fragment))
            } else {
                fragment.prepareOrder()
            }
        }

        private fun noOp() {
        }

        private fun storeEmitter(fragment: BaseTradeOrderFragment<*>, it: ObservableEmitter<Any>) {
            fragment.emitter = it
        }

        private fun showDropdownFor(fragment: BaseTradeOrderFragment<*>, v: View) {
            // The callback is set again on every show so that selections are routed to this
            // fragment.
            fragment.priceTypeSelector().setCallback { position, orderType -> onOrderTypeSelected(fragment, position, orderType as OrderTypePopup.OrderType) }
            fragment.priceTypeSelector().showAsDropDown(v)
        }

        private fun showOutsideDescriptionDialog(fragment: BaseTradeOrderFragment<*>, v: View) {
            // The feature flag picks the layout variant for the outside-hours description.
            val dialog: YXDialog = Tip.createDialogFromLayout(fragment.requireActivity(), if (FeatureChecker.isEnabled(Feature.ORDER_BAN_AFTER_LIMIT_US)) R.layout.dialog_outside_description_only_pre else R.layout.dialog_outside_description, false)
            dialog.getView<View>(R.id.tv_confirm).setOnClickListener { view: View? ->
                dismissDialog(dialog, view) }
            dialog.show()
        }

        private fun showRiskTips(fragment: BaseTradeOrderFragment<*>, it: View?) {
            Tip.showFullConfirmDialog(fragment.requireActivity(), fragment.getString(R.string.risk_tips),
                    fragment.getString(R.string.smart_order_license_content),
                    fragment.getString(R.string.i_know), null, null, null, 0,
                    true, 8388611)
        }

        private fun showTimeInForceTip(fragment: BaseTradeOrderFragment<*>, v: View) {
            Tip.showFullConfirmDialog(fragment.requireActivity(), ResUtils.getTopString(R.string.time_in_force), ResUtils.getTopString(R.string.gtc_gtd_expiry_date_tips), ResUtils.getTopString(R.string.i_know), { noOp() }, null, null, 0, true, 8388611)
        }
        fun newInstance2(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // Fills the arguments of the fragment passed in and returns that same instance.
            return fragment.apply {
                arguments = Bundle().apply {
                    putParcelable("DATA_STOCK", stock)
                    putInt("DATA_ACTION_TYPE", actionType)
                    putParcelable("DATA_TRADE_CONFIG", tradeConfig)
                }
            }
        }

        // Unless the checkbox is on or the order is AMO, picks the first max-buy option when it is shown.
        private fun onConfirmClick(
            binding: IncludeTradeOrderBinding,
            fragment: BaseTradeOrderFragment<*>,
            it: View
        ) {
            if (binding.cbLockQuantity.isChecked || fragment.entrustInfo?.key == "AMO") {
                return
            }
            // Failures are swallowed here, for example when the option list has no first child.
            kotlin.runCatching {
                val keyboardView = binding.includeQuantity.trMaxBuy
                if (keyboardView.visibility == View.VISIBLE) {
                    val item =
                        binding.includeQuantity.maxBuyOptions.getChildAt(0)
                    item.performClick()
                }
            }
        }

        fun newInstance(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            // The given fragment instance receives the arguments and is returned as is.
            val bundle = Bundle()
            bundle.putParcelable("DATA_STOCK", stock)
            bundle.putInt("DATA_ACTION_TYPE", actionType)
            bundle.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            fragment.arguments = bundle
            return fragment
        }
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
        fun newInstance(
            stock: Stock,
            actionType: Int,
            tradeConfig: TradeConfig?,
            fragment: BaseTradeOrderFragment<*>
        ): BaseTradeOrderFragment<*> {
            val bundle = Bundle()
            // Replaces any arguments already on the passed fragment; readers must use these same
            // keys. A null trade config is stored as null.
            bundle.putParcelable("DATA_STOCK", stock)
            bundle.putInt("DATA_ACTION_TYPE", actionType)
            bundle.putParcelable("DATA_TRADE_CONFIG", tradeConfig)
            fragment.arguments = bundle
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


    private val tipHelper: Lazy<KeyboardHelper> = lazy { KeyboardHelper() }

    private var accountState: TradeTypePopup.TradeType? = null

    private var entrustPriceType: StallConditionPopup.ConditionItem = StallConditionPopup.ConditionItem.createByCode("")

    private val viewModel: KeyboardHelper
        get() = tipHelper.value


    private var dailyMarginEnabled: Boolean = false
    private var expireDate: String? = null
    private lateinit var mSmartOrderFragment: SmartOrderFragment

    // True when the entered price reaches the upper percentage of the reference price,
    // or, if a lower percentage is given, falls to or below it.
    private fun isPriceWithinRange(quoteValue: Int, isSell: Int?): Boolean {
        // The quote is required even when the reference price comes from an input field.
        val quote = quoteInfo ?: return false

        val inputText = binding.uay.text
        if (TextUtils.isEmpty(inputText)) return false
        // Text that is not empty must also be numeric, or this throws.
        val amount = inputText.toDouble()

        // Two-way and condition orders take the reference from their own input fields. Unparseable
        // text gives 0.0, so every non-negative amount then meets the upper check.
        val refPrice = if (entrustInfo?.isTwoWayOrder == true) {
            binding.sci.text.toDoubleOrNull() ?: 0.0
        } else if (entrustInfo?.isConditionOrder == true) {
            binding.yrj.text.toDoubleOrNull() ?: 0.0
        } else when {
            quote.isSimpleQuoteHours -> quote.simple_quote.now
            quote.quote_data != null -> quote.quote_data.now
            else -> return false
        }

        return if (isSell != null) {
            // With a lower percentage, both ends count: refPrice 10.0, quoteValue 110 and isSell
            // 90 give true for amounts of 11.0 or more, or 9.0 or less.
            amount >= quoteValue / 100.0 * refPrice || (amount <= refPrice * (isSell / 100.0))
        } else {
            amount >= refPrice * (quoteValue / 100.0)
        }
    }

    private fun refreshHints() {
        if (entrustInfo?.isSmartOrder == true) {
            binding.oia.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            binding.oia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tip_normal, 0)
        }
        // When the options are not updated, the expiry and its date are left as they were.
        if (!getValidityViewModel().updateOptions(stock4.market, entrustInfo, isAllowFractional, dailyMarginEnabled, userInfo.currentIsUSShortAccount())) {
            return
        }

        val config = tradeConfig
        // A saved expire value overrides the per-market default.
        val resolved = if (config != null && config.hasExpireValue()) {
            ExpiryDatePopup.ExpiryOption.of(config.expireValue)
        } else {
            ExpiryDatePopup.defaultExpiry(stock4.market, entrustInfo, isAllowFractional)
        }

        val tomorrow = DateUtil.plusDate(1, Date())
        if (config != null && config.hasExpireValue()) {
            // A saved value without text still shows tomorrow's date.
            expireDate = config.expireText ?: DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.er.setText(expireDate)
        } else {
            expireDate = DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.er.setText(expireDate)
        }
        applyValidity(resolved)

        // Crypto or daily-margin orders hide this row, and nothing here shows it again.
        if (stock4.isCryptosCoin || dailyMarginEnabled) {
            ViewVisibilityUtils.gone(binding.rvo)
        }
    }

    private fun resetAfterSubmit() {
        // Runs only when the config carries an expire value.
        if (tradeConfig?.hasExpireValue() != true) return

        modifyRange = null
        // Compete and market orders take the quote's default price rather than the typed one.
        val priceStr = if (entrustInfo?.isCompeteOrMarket == true) {
            quoteInfo?.let { OrderDialogHelper.getDefaultPrice(it) }?.toString()
        } else binding.uay.text
        // A missing or zero price cancels instead of submitting.
        if (priceStr.isNullOrEmpty()) {
            currencyHelper.onCancelled()
            return
        }

        val tradePrice = priceStr.toDouble()
        if (tradePrice == 0.0) {
            currencyHelper.onCancelled()
            return
        }

        // The quantity code is preferred, and the detail text is the fallback.
        val validity = tradeConfig?.quantityConfig?.code ?: tradeConfig?.detailConfig?.text
        currencyHelper.submitEntrust(
            stock4, validity, binding.vcz.unit.toLong(), tradePrice, false
        )
    }

    private fun bindOrderInfo(info: TradeTypePopup.TradeType?) {
        // A null selection keeps the current account state and skips every refresh.
        if (info == null) return
        accountState = info
        binding.een.setText(accountState?.title)
        refreshPriceInput()
        updateAmountDisplay()
        resetForm()
        updateQuantityFields()
        updateFooterState()
        // Runs after the form and quantity refreshes.
        refreshHints()
    }

    private fun registerEventListeners() {
        subscribeEvent(HoldCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mHoldRecordFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.hold)
            } else getString(R.string.hold_amount, event.count)
            // Emits only when the title actually changes, which avoids redundant tab redraws. With
            // a null emitter the title is stored but nothing is signalled.
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(OrderCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mTodayOrderFragment)
            // This listener alone skips the update when the fragment is not among the tabs.
            if (idx < 0) return@subscribeEvent

            // A zero total shows the plain title. Otherwise the title shows both counts.
            val newTitle = if (event.totalCount == 0) {
                getString(R.string.today_order)
            } else getString(R.string.today_order_amount, event.orderCount, event.totalCount)

            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(ConditionCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mConditionOrderFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.condition_order)
            } else getString(R.string.condition_order_amount, event.count)
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(SmartCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mSmartOrderFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.title_smart_order)
            } else String.format("%s(%s)", getString(R.string.title_smart_order), event.count)
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }
    }

    private fun updateButtonsEnabled(entrust: Boolean, buyOnly: Boolean) {
        val logged = userInfo.isTradeLogin()
        // When not trade-logged-in, both buttons stay enabled whatever the flags say.
        binding.suk.setEnabled(entrust || !logged)
        binding.ose.setEnabled(buyOnly || !logged)
        ViewVisibilityUtils.setVisible(binding.ecs, logged)
    }

    private fun showTradePasswordDialog() {
        UserUtil.showTradePasswordDialog(requireActivity(), object : UserUtil.TradeAuthCallback {
            override fun onDialogShown(dialog: YXDialog) {
                // The password dialog is closed before the biometric check runs.
                dialog.dismiss()
                // With the biometric lock off, the user is offered the settings screen and the
                // security check does not run.
                if (!SecureManager.isTradeBiometricLockOn) {
                    Tip.showMessageConfirmDialog(
                        activity,
                        ResourceStrings.getTopString(R.string.tips_no_open_trade_bio_unlock),
                        ResourceStrings.getTopString(R.string.go_set),
                        { openBiometricSettings() },
                        ResourceStrings.getTopString(R.string.cancel),
                        null
                    )
                    return
                }
                runSecurityCheck()
            }

            private fun openBiometricSettings() {
                val intent = Intent(activity, AccountSafeActivity::class.java)
                intent.putExtra("SET_TRADE_BIOMETRIC_SWITCH", true)
                activity?.startActivity(intent)
            }

            override fun isBiometricEnabled(): Boolean {
                return UserUtil.isBiometricAuthEnabled()
            }

            // Always refuses direct access.
            override fun shouldAllowAccess(): Boolean = false

            override fun onForward() {
                forwardOym()
            }
        })
    }


    private val lazyPriceMenu: Lazy<OrderTypePopup>
    private val keyboardHelper: Lazy<PriceTypeSelector>
    private val hidePosition: Boolean

    private var actionType2: Int = 0
    private var selectedIndex: Int = -1

    constructor(lazyPriceMenu: Lazy<OrderTypePopup>, keyboardHelper: Lazy<PriceTypeSelector>, hidePosition: Boolean) {
        this.lazyPriceMenu = lazyPriceMenu
        this.keyboardHelper = keyboardHelper
        this.hidePosition = hidePosition
    }

    private fun showSecureTradeDialog() {
        // With nothing enrolled, the dialog's callback refreshes status. The return keeps
        // startAuth from running at all.
        if (SecureManager.isNoneEnrolledByDefault()) {
            Tip.showMessageDialog(requireActivity(), getString(R.string.fail_to_get_system_touch_or_face)) {
                onRefreshStatus()
            }
            return
        }
        SecureManager.startAuth(requireActivity(), 1, 1, {
            setStallCallback(SecureManager.getTradePassword2fa(), LoginVerifyCallback(this))
        }, { code: Int, error: String ->
            if (code == -12) {
                SecureManager.setTradeBiometricLockSwitch(false)
                forwardClk()
            } else {
                Tip.showErrorMessage(error)
                refreshQuote()
            }
        })
    }

    private fun installKeyboard(view: TradeInputViewV3) {
        Keyboard.install(view.editText).setListener(object : KeyboardController.KeyboardListener {
            override fun onClose() {
                keyboardPriceTypeView = null
                keyboardBmpQuoteView = null
            }

            override fun onExtend(keyboard: KeyboardView) {
                // Only one extension view is built per open. Permission 1 gets the quote panel and
                // any other value gets the price-type list. onClose and onFocus clear both
                // references so stale views are not reused.
                if (getQuotePermission2() == 1) {
                    keyboardBmpQuoteView = KeyboardBmpQuoteView(requireContext(), KeyboardBmpCallback(view, this@BaseTradeOrderFragment))
                    keyboardBmpQuoteView?.setData(
                        PriceTextFormatter.format(QuoteHelper.toQuoteData(getQuoteInfo()), 3),
                        TradeDialogs.instance.isQuickOrder()
                    )
                    keyboard.extendLayout.addView(keyboardBmpQuoteView)
                } else {
                    keyboardPriceTypeView = KeyboardPriceTypeView(requireContext(), KeyboardPriceTypeCallback(view, this@BaseTradeOrderFragment))
                    keyboardPriceTypeView?.setData(TradeDialogs.instance.priceTypes(getStock4(), getQuoteInfo()))
                    keyboard.extendLayout.addView(keyboardPriceTypeView)
                }
            }

            override fun onFocus() {
                keyboardPriceTypeView = null
                keyboardBmpQuoteView = null
                binding.quantityInput.editText.requestFocus()
                (requireActivity() as? BaseActivity)?.showKeyboard(binding.quantityInput.editText)
            }
        })
    }

    private fun getPickerView(): PriceTypeSelector {
        return keyboardHelper.value
    }

    private fun isCashSide(order: String?): Boolean {
        // A US short account always counts as the cash side. The checks below, including
        // isShortSellable(), never run for it.
        if (getUserInfo().currentIsUSShortAccount()) {
            return true
        }
        // A missing position counts as 0, so selling with no holding counts as a short sell. For
        // "B", the shortCloseQty check replaces this value, and any nonzero amount counts,
        // whatever its sign. Any other order code stays false.
        var shortSell = "S".equals(order, true) && (quantityResponse?.holdQty ?: 0.0).toDouble() <= 0.0
        if ("B".equals(order, true)) {
            shortSell = abs((quantityResponse?.shortCloseQty ?: 0.0).toDouble()) > 0.0
        }
        return isShortSellable() && shortSell
    }

    private fun getDecimalPlaces(): Int {
        // A missing or non-numeric stepSize falls back to 0 decimals. Fractional-share stocks
        // always allow 4 decimals and all others allow 0.
        return if (getStock4().isCryptosCoin()) {
            quoteInfo?.cryptos_quote_data?.quoteBasic?.stepSize?.toDoubleOrNull()?.let {
                PriceTextFormatter.decimalPlaces(it)
            } ?: 0
        } else if (tradeInfo?.isSupportAllowFractionalShares() == true) {
            4
        } else {
            0
        }
    }

    private fun updateOrderFields() {
        // Two-way orders stack the price fields vertically and title them as the stop-loss price.
        if (entrustInfo?.isTwoWayOrder() == true) {
            binding.priceLayout.orientation = LinearLayout.VERTICAL
            binding.priceTitle.text = getString(R.string.stop_loss_price)
        } else {
            binding.priceLayout.orientation = LinearLayout.HORIZONTAL
            binding.priceTitle.text = entrustPriceType.getTitle()
        }
        if (entrustInfo?.isSmartOrder() == true) {
            val action = entrustInfo?.getKey()
            val checked = binding.percentCheck.isChecked
            val partText = getCurrencyHelper().getOrderText(getStock4().getInfo()?.currency ?: 0, getStock4().getMarket())
            // Key "13" uses the tracking labels. With the percent box checked, the other keys pick
            // the up or down hint from isSmartTrigger.
            binding.conditionInput.hint = if (checked) {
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
            binding.conditionUnit.text = if (checked) "(%)" else "($partText)"
            binding.triggerTypeTitle.text = if (action == "13") getString(R.string.tracking_type) else ResUtils.getTopString(R.string.trigger_type)
            binding.conditionValueTitle.text = if (action == "13") getString(R.string.money) else getString(R.string.price)
            // Unlisted keys leave the condition type text blank. Keys "4" and "8" share the same
            // labels.
            binding.conditionTypeText.text = when (action) {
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
        // The iceberg row appears only for hidePosition US stocks that are not condition orders.
        // Otherwise icebergConfig is cleared so a stale value is not used.
        if (hidePosition && getStock4().isUSStock() && entrustInfo?.isConditionOrder() != true) {
            binding.icebergLayout.visibility = View.VISIBLE
            if (tradeConfig?.isModifyOrder() == true) {
                // With no modifyRange loaded, the previous icebergConfig is kept. The arrow is
                // removed and the field disabled below because a modified order cannot change it.
                modifyRange?.let {
                    icebergConfig = InputHelper.TradeLimitState.create(it.icebergMaxFloor)
                }
                binding.icebergText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                // A new order defaults to the first stall option. This is null when the option
                // list is empty, which leaves the label empty.
                icebergConfig = getStallViewModel().getOptions().firstOrNull()
                val drawable = ResUtils.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2)
                binding.icebergText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
            binding.icebergText.setText(icebergConfig?.getLabel())
            binding.icebergText.isEnabled = !(tradeConfig?.isModifyOrder() == true)
            getStallViewModel().setSelectedOption(icebergConfig)
        } else {
            icebergConfig = null
            binding.icebergLayout.visibility = View.GONE
        }
    }

    private fun fillDefaultPrice(price: Double) {
        val text = formatPrice(price)
        val editText = binding.priceInput
        // Fills only an empty field on a smart limit order, so typed input is never overwritten.
        if (editText.getText().isNullOrEmpty() && entrustInfo?.isSmartOrder() == true && accountState?.isLimitOrder() == true) {
            editText.setText(text)
        }
    }

    private fun getTradeUnit(): Int {
        var unit = if ("hk".equals(getStock4().market, true)) 1 else 0
        // Whenever stock info exists, getStc() replaces the market default, even for HK. The 1/0
        // default applies only without info.
        if (getStock4().info != null) {
            unit = getStock4().getStc()
        }
        return unit
    }


    /*
     * Base fragment of the trade order screens: it sets up the tab pages below the
     * order form and the pre/after-hours row of the order footer.
     */



    private lateinit var holdRecordFragment: HoldRecordFragment
    private lateinit var smartOrderFragment: SmartOrderFragment
    private var entrustInfo: PriceTypeSelector.OrderType? = null
    private lateinit var todayOrderFragment: TodayOrderContainerFragment
    private lateinit var conditionOrderFragment: ConditionOrderFragment
    private lateinit var stallFragment: StallFragment

    private val items: MutableList<String> = ArrayList()
    private val stallFragments: MutableList<Fragment> = ArrayList()

    // 盘前盘后选择：-1 不显示，0 不允许，1 允许

    /**
     * Created on first access, so the selector is only built once the form needs it.
     */
    private val confirmHelper = lazy { OrderTypeSelector(this) }

    private val inputHelper = lazy { InputHelper(this) }

    private val fractionalEnabled: Boolean = false


    private val assetsModel = lazy { AssetsModel() }

    private fun setupTabs() {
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
        // The stall tab appears when the quote permission enables stall data or the stock carries
        // the grey flag.
        val isPermission = QuoteFormatter.isStallEnabled(quotePermission) || stock.isGrey_flag
        val isSupportConditionOrder =
            SingleManager.getFeatureStrategy().isSupportConditionOrder(stock.market)
        val isSupportSmartOrder = SingleManager.getFeatureStrategy().isSupportSmartOrder(stock.market)

        // Titles in items and pages in stallFragments are added in the same order, so the title at
        // each index labels the page at that index.
        if (isPermission) {
            items.add(getString(R.string.stall))
            stallFragments.add(stallFragment)
        }
        // When isHoldHidden() is true, only the stall tab can appear. Hold, today's orders,
        // condition and smart tabs are all skipped.
        if (!showHold) {
            items.add(getString(R.string.hold))
            items.add(getString(R.string.today_order))
            stallFragments.add(holdRecordFragment)
            stallFragments.add(todayOrderFragment)
            // 美股卖空账户不显示条件单和智能单
            val isLongCurrencyAccount = userInfo.currentIsUSShortAccount()
            // US short accounts get neither the condition-order tab nor the smart-order tab.
            if (isSupportConditionOrder && !isLongCurrencyAccount) {
                items.add(getString(R.string.condition_order))
                stallFragments.add(conditionOrderFragment)
            }

            if (isSupportSmartOrder && !isLongCurrencyAccount) {
                items.add(ResourceStrings.getTopString(R.string.title_smart_order))
                stallFragments.add(smartOrderFragment)
            }
        }
        // With more than three pages the tabs get a fixed width of 100 instead of equal spacing,
        // so longer tab rows stay readable.
        if (stallFragments.size > 3) {
            tabLayout.setTabSpaceEqual(false)
            tabLayout.setTabWidth(100f)
        }
    }

    private fun getAssetsModel(): AssetsModel {
        return assetsModel.value
    }

    /**
     * This only runs for the US market. For other markets the footer views and selectedIndex are
     * left unchanged.
     */
    private fun updateFooterState() {
        if (StringUtils.isSameMarket("us", stock.market, true)) {
            isTradingSession(quoteInfo)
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
                binding.layoutPreAfter.goneIt()
                selectedIndex = -1
                return
            }
            // Branch order sets the precedence. Smart buy always reads "not allow". Smart sell
            // follows the rule's isEnabled flag. With the smart before/after limit feature on and
            // the market open, the row reads "not allow". Only the remaining cases reach the
            // ban-after-limit check.
            if (isSmartBuy) {
                binding.layoutPreAfter.showIt()
                binding.tvModifyPreAfter.showIt()
                binding.tvModifyPreAfter.text = "${ResourceStrings.getTopString(R.string.not_allow)}"
                binding.rgAllow.goneIt()
                selectedIndex = 0
            } else if (isSmartSell) {
                binding.layoutPreAfter.showIt()
                binding.rgAllow.goneIt()
                selectedIndex = if (tradeConfig?.getRule()?.isEnabled == true) 1 else 0
                binding.tvModifyPreAfter.showIt()
                binding.tvModifyPreAfter.text =
                    if (selectedIndex == 1) "${getString(R.string.allow)}" else "${getString(R.string.not_allow)}"
            } else if (isEnableSmartAfterLimit && isMarketOpen) {
                binding.layoutPreAfter.showIt()
                binding.tvModifyPreAfter.showIt()
                binding.tvModifyPreAfter.text = "${ResourceStrings.getTopString(R.string.not_allow)}"
                binding.rgAllow.goneIt()
                selectedIndex = 0
            } else {
                if (isBanAfterLimit) {
                    // With ban-after-limit on, an open or halted market shows a fixed "not allow"
                    // text and no radio group. Otherwise the group is shown with "allow" checked,
                    // the same as when the feature is off.
                    if (isMarketOpen || isMarketHalted) {
                        binding.layoutPreAfter.showIt()
                        binding.tvModifyPreAfter.showIt()
                        binding.tvModifyPreAfter.text = "${ResourceStrings.getTopString(R.string.not_allow)}"
                        binding.rgAllow.goneIt()
                        selectedIndex = 0
                        return
                    }
                    binding.layoutPreAfter.showIt()
                    binding.tvModifyPreAfter.goneIt()
                    binding.rgAllow.showIt()
                    binding.rgAllow.check(R.id.rb_allow)
                    selectedIndex = 1
                } else {
                    binding.layoutPreAfter.showIt()
                    binding.tvModifyPreAfter.goneIt()
                    binding.rgAllow.showIt()
                    binding.rgAllow.check(R.id.rb_allow)
                    selectedIndex = 1
                }
            }
        }
    }

    private fun isMarketHalted(info: QuoteInfo?): Boolean {
        val quote = quoteInfo
        // A missing quote or missing status info counts as status 0, so only a reported status of
        // 32 returns true.
        val state = if (null != quote && null != quote.market_status_info)
            quote.market_status_info.status
        else 0
        return state == 32
    }

    private fun getInputViewModel() = confirmHelper.value

    private fun submitModifyCondition(id: Long, dialog: YXDialog?) {
        // Odd-lot orders take the value from the odd-lot field. All other orders use the normal
        // value field.
        val value = if (entrustInfo?.isOddLot() == true) {
            PriceTextFormatter.format(StringUtils.parse(binding.etOddLotValue.text.toString()))
        } else {
            PriceTextFormatter.format(
                StringUtils.parse(binding.etValue.text.toString())
            )
        }
        val orderQty = binding.inputOrderQty.text
        // With no trade config or order info, the price type is sent as an empty string.
        val priceType = tradeConfig?.getOrderInfo()?.getPriceType() ?: ""
        val request = ModifyConditionOrderRequest(value, orderQty, priceType)
        currencyHelper.submitConditionOrder(id, stock, request, dialog)
    }



    private var entrustPriceType: StallConditionPopup.ConditionItem =
        StallConditionPopup.ConditionItem.createByCode("")

    private fun refreshOrderState() {
        val empty = TextUtils.isEmpty(orderBinding().inputQuantity.text)
        var canBuy = false
        var enabled: Boolean
        if (!empty && !Utils.doubleEqualsZero(orderBinding().inputQuantity.count) &&
            !TextUtils.isEmpty(currentStock().code)
        ) {
            enabled = true
        } else {
            enabled = false
        }
        // Market-price orders skip the price check. For others, an empty or zero price disables
        // the order.
        if (!isMarketPriceOrder()) {
            if (enabled && !TextUtils.isEmpty(orderBinding().inputPrice.text)) {
                val text = orderBinding().inputPrice.text
                enabled = !Utils.doubleEqualsZero(text.toDouble())
            } else {
                enabled = false
            }
        }
        if (entrustInfo?.hasTriggerPrice() == true) {
            val subType = entrustInfo?.subTypeCode()
            // Subtypes "33" and "43" use an upper and a lower trigger instead of one. Both must be
            // non-empty and nonzero, and an already disabled state stays disabled.
            if ("33" != subType && "43" != subType) {
                val text = orderBinding().inputTriggerPrice.text
                if (!enabled || text.isNullOrEmpty()) {
                    enabled = false
                } else {
                    enabled = !Utils.doubleEqualsZero(text.toDouble())
                }
            } else {
                val text = orderBinding().inputTriggerPriceUpper.text
                val text1 = orderBinding().inputTriggerPriceLower.text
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
        // Smart orders replace the earlier result rather than adding to it. Types "1" and "2" need
        // only a nonzero trigger price. With the condition box checked, a rise trigger must be at
        // or above the current quote and any other at or below it.
        if (entrustInfo?.isSmartOrder() == true) {
            val triggerPrice = orderBinding().etSmartTriggerPrice.text.toString().toDoubleOrNull() ?: 0.0
            val limitPrice = orderBinding().etSmartLimitPrice.text.toString().toDoubleOrNull() ?: 0.0
            val checked = orderBinding().cbSmartCondition.isChecked
            val usesSecondPrice = accountState?.usesSecondPrice() == true
            if (entrustInfo?.typeCode() in arrayOf("1", "2")) {
                enabled = triggerPrice != 0.0
            } else if (checked) {
                val quotePrice = quoteInfo?.let { QuoteUtils.currentPrice(it) } ?: 0.0
                if (entrustInfo?.isRiseTrigger() == true) {
                    enabled = triggerPrice >= quotePrice
                } else {
                    enabled = triggerPrice <= quotePrice
                }
            } else {
                enabled = triggerPrice != 0.0
            }
            // A second price also needs a positive limit price, on top of the trigger check.
            if (usesSecondPrice) {
                enabled = enabled && limitPrice > 0.0
            }
        }
        // Quote-price orders again replace every earlier check, needing only a reference price and
        // a nonzero quantity.
        if (entrustInfo?.isQuotePriceOrder() == true) {
            val quantity = orderBinding().inputQuantity.text.toDoubleOrNull() ?: 0.0
            enabled = referencePrice() != null && quantity != 0.0
        }
        val rgTradeType = orderBinding().rgTradeType
        // In amount mode, or for "AMO", any non-empty amount enables the order and earlier checks
        // no longer count.
        if ((rgTradeType.visibility == View.VISIBLE && orderBinding().rbTradeByAmount.isChecked) ||
            entrustInfo?.typeCode() == "AMO"
        ) {
            enabled = orderBinding().inputAmount.text.length > 0
        }
        // A preset side keeps only its own button: "B" leaves only buy, "S" leaves only sell, and
        // any other or missing side keeps both. The second argument of updateButtonsEnabled is the
        // sell state.
        if (tradeConfig?.isSideLocked() == true) {
            // A preset side keeps only that side's button enabled
            val side = tradeConfig?.presetOrder()?.side() ?: tradeConfig?.presetTrade()?.side()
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
        // Text reaches the activity only when it is a TradeOrderActivity and is dropped otherwise.
        // requireActivity throws if the fragment is not attached.
        val orderActivity = activity as? TradeOrderActivity
        orderActivity?.updateFromFragment(text)
    }

    private fun onTradeTypeRowClick(view: View) {
        // Tapping the trade-type row acts the same as tapping the trade button.
        orderBinding().btnTrade.performClick()
    }

    private fun checkAndSubmit(entrustSide: String) {
        // A locked side that matches the requested side goes straight to confirmation and skips
        // every check below.
        if (tradeConfig?.isSideLocked() == true && matchesConfiguredSide(entrustSide)) {
            showEntrustConfirm(entrustSide)
            return
        }
        // Each dialog below ends this call. The submit goes on only through its callback, so the
        // order of these checks sets which prompt shows first.
        if (isGreyStock() && !userInfo().isConfirmGrey) {
            Tip.showGreyConfirm(requireActivity()) { continueSubmit(entrustSide) }
            return
        }
        if (entrustInfo?.typeCode() == "NIGHT_LMT" && !userInfo().isNightStatementAgreed) {
            Tip.showDialog(
                requireActivity(), "", getString(R.string.night_statement_desc), getString(R.string.go_to),
                { openNightStatement() }, getString(R.string.cancel), { onNightStatementCancelled() }, false
            )
            return
        }
        // The odd-lot statement is needed only when the quantity typed contains a decimal point.
        if (tradeInfo?.isSupportAllowFractionalShares == true && !userInfo().isUSOddLotStatementAgreed &&
            FeatureChecker.isEnabled(Feature.ORDER_FRACTIONAL_US) &&
            orderBinding().inputQuantity.text.contains(".")
        ) {
            Tip.showDialog(
                requireActivity(), "", getString(R.string.odd_lot_statement_desc), getString(R.string.go_to),
                { openOddLotStatement() }, getString(R.string.cancel), { onOddLotStatementCancelled() }, false
            )
            return
        }
        val isDerivative = QuoteFormatter.isDerivative(currentStock()) &&
                FeatureChecker.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS)
        val market = currentStock().market
        val code = currentStock().code
        val isVaDerivative = MarketUtils.isVaDerivative(market, code) &&
                FeatureChecker.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS_VA)
        // Derivatives always get the risk alert first. The sell-count and max-sell checks below
        // run only for other stocks.
        if (!isDerivative && !isVaDerivative) {
            if (entrustInfo?.typeCode() in arrayOf("1", "2") && smartSellCount() == null) {
                Tip.showToast(requireActivity(), getString(R.string.smart_sell_count_tip_zero))
            } else {
                if (entrustInfo?.typeCode() == "13") {
                    // A missing quantity response counts as zero, so type "13" is blocked until
                    // one has loaded.
                    val maxSellQty = quantityResponse?.maxSellQty ?: 0.0
                    if (maxSellQty == 0.0) {
                        Tip.showToast(requireActivity(), getString(R.string.smart_sell_count_tip_zero))
                        return
                    }
                }
                submitOrder(entrustSide)
            }
        } else {
            val activity = requireActivity()
            OrderDialogs.showDerivativesRiskAlert(activity) { continueSubmit(entrustSide) }
        }
    }

    private fun updateAmountDisplay() {
        val trTradeType = orderBinding().trTradeType
        val visibility = trTradeType.visibility
        if ((visibility == View.VISIBLE && orderBinding().rbTradeByAmount.isChecked) ||
            entrustInfo?.typeCode() == "AMO"
        ) {
            val amount = orderBinding().inputAmount.text.toDoubleOrNull() ?: 0.0
            val priceInput = orderBinding().inputPrice.text
            val price = priceInput.toDoubleOrNull() ?: 0.0
            if (amount != 0.0 && price != 0.0) {
                // For example, amount 1000 at price 30 gives 33.333… Without fractional shares or
                // "AMO" this shows as 33, since toInt cuts off the fraction.
                val quantity = amount / price
                if (quantity == 0.0) {
                    orderBinding().tvEstimatedQuantity.setTextColor(
                        ResourceUtils.getColor(requireContext(), R.color.third_text_color)
                    )
                    orderBinding().tvEstimatedQuantity.setText("--")
                } else {
                    val quantityText = if (tradeInfo?.isSupportAllowFractionalShares ?: false) {
                        PriceTextFormatter.formatScaled(quantity, 4)
                    } else if (entrustInfo?.typeCode() == "AMO") {
                        PriceTextFormatter.formatNumber(quantity, 4)
                    } else {
                        quantity.toInt().toString()
                    }
                    orderBinding().tvEstimatedQuantity.setTextColor(
                        ResourceUtils.getColor(requireContext(), R.color.dark_default_text_color)
                    )
                    orderBinding().tvEstimatedQuantity.setText(quantityText)
                }
            } else {
                orderBinding().tvEstimatedQuantity.setTextColor(
                    ResourceUtils.getColor(requireContext(), R.color.third_text_color)
                )
                orderBinding().tvEstimatedQuantity.setText("--")
            }
        }
        var priceText: String
        if (entrustInfo?.isSmartOrder() == true) {
            if (accountState?.usesSecondPrice() == true) {
                priceText = orderBinding().etSmartLimitPrice.text.toString()
            } else {
                priceText = orderBinding().inputPrice.text.toString()
            }
        } else {
            priceText = orderBinding().inputPrice.text.toString()
        }
        // An empty string would make BigDecimal throw, so empty price text counts as zero.
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0"
        }
        val count = orderBinding().inputQuantity.count
        // US options scale by the contract multiplier. For example, price 2.5 × 3 contracts × 100
        // gives 750; with leverage 2 the margin shows 375.
        val multiplier = if ("usoption".equals(currentStock().market, ignoreCase = true)) {
            BigDecimal.valueOf(optionMultiplier().toLong())
        } else {
            BigDecimal.valueOf(1.0)
        }
        val price = BigDecimal(priceText)
        val quantity = BigDecimal(count)
        // Market orders have no entered price, so the order amount stays "--". Margin and total
        // are estimated from the current quote and are left unchanged when there is no quote or it
        // is zero.
        if (isMarketPriceOrder()) {
            orderBinding().tvOrderAmount.setText("--")
            orderBinding().tvMarginAmount.setText("--")
            orderBinding().tvTotalAmount.setText("--")
            // Leverage is cut to a whole number. Zero leaves the margin as "--" rather than
            // dividing by zero.
            val leverage = tradeInfo?.leverageRatio?.toInt() ?: 0
            val total = quoteInfo?.let { QuoteUtils.currentPrice(it) }
                ?.let { BigDecimal(it.toString()).multiply(quantity).multiply(multiplier).toDouble() }
                ?: 0.0
            if (total != 0.0) {
                orderBinding().tvMarginAmount.setText(
                    if (leverage != 0) Utils.addCommaForNumStr(2, total / leverage) else "--"
                )
                orderBinding().tvTotalAmount.setText(Utils.addCommaForNumStr(2, total))
            }
        } else if (price.multiply(quantity).toDouble() == 0.0) {
            orderBinding().tvOrderAmount.setTextColor(
                ResourceUtils.getColor(requireContext(), R.color.third_text_color)
            )
            orderBinding().tvOrderAmount.setText("--")
            orderBinding().tvMarginAmount.setText("--")
            orderBinding().tvTotalAmount.setText("--")
        } else {
            orderBinding().tvOrderAmount.setTextColor(
                ResourceUtils.getColor(requireContext(), R.color.dark_default_text_color)
            )
            val leverage = tradeInfo?.leverageRatio?.toInt() ?: 0
            val total = price.multiply(quantity).multiply(multiplier).toDouble()
            orderBinding().tvOrderAmount.setText(Utils.addCommaForNumStr(2, total))
            orderBinding().tvMarginAmount.setText(
                if (leverage != 0) Utils.addCommaForNumStr(2, total / leverage) else "--"
            )
            orderBinding().tvTotalAmount.setText(Utils.addCommaForNumStr(2, total))
        }
    }

    private fun onOrderTypePicked(position: Int, orderType: OrderTypePopup.OrderType) {
        onOrderTypeSelected(orderType)
    }

    private fun fillInputsWithPrice(price: Double) {
        val priceText = formatPrice(price)
        val binding = orderBinding()
        val triggerText: CharSequence? = binding.inputTriggerPrice.text
        // Trigger fields are filled only when empty, so values the user typed are kept.
        if (triggerText.isNullOrEmpty()) {
            binding.inputTriggerPrice.setText(priceText)
        }
        val lowerText: CharSequence? = binding.inputTriggerPriceLower.text
        if (lowerText.isNullOrEmpty()) {
            binding.inputTriggerPriceLower.setText(priceText)
        }
        val upperText: CharSequence? = binding.inputTriggerPriceUpper.text
        if (upperText.isNullOrEmpty()) {
            binding.inputTriggerPriceUpper.setText(priceText)
        }
        // The price is not rewritten while its field has focus, so text being typed is not
        // replaced.
        if (binding.inputPrice.text != priceText && !binding.inputPrice.editText.hasFocus()) {
            orderBinding().inputPrice.setText(priceText)
        }
    }

    private fun onReloadOrderInfo() {
        reloadOrderInfo()
    }


    private val stallFragments = mutableListOf<Fragment>()
    private var mStockListener: InputHelper.TradeLimitState? = null
    private var holdInfo: PriceTypeSelector.AccountState? = null
    private var entrustPriceType = StallConditionPopup.ConditionItem.createByCode("")
    private var entrustEffectiveTime: ExpiryDatePopup.ExpiryOption? = null
    private lateinit var mStallFragment: StallFragment
    private val fields = mutableListOf<Any>()

    private val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StallConditionPopup::class.java)
    }
    private val mStallViewModel by lazy {
        InputHelper()
    }

    private fun openFundAllocation() {
        FundAllocationActivity.start(requireContext(), getStock4().getMarket())
    }

    private fun onSpreadTypeChanged() {
        // Clear the spread so its value isn't read under the new spread type.
        binding.inputSpread.setText("")
        refreshAllFields()
    }

    private fun updateSubmitButtons() {
        val userInfo = getUserInfo()
        ViewVisibilityUtils.setGone(
            binding.layoutUnlock,
            userInfo.isTradeLogin
        )
        // With no order type, the "now" labels are used, the same as for a non-deferred order.
        entrustInfo?.let {
            if (it.isDeferred()) {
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
        updateQuantityFields()
    }

    private fun updatePriceInput(type: StallConditionPopup.ConditionItem) {
        entrustPriceType = type
        getHelperViewModel().selectItem(type)
        binding.inputQuantity.clearFocus()
        updateOrderFields()
        refreshOrderView()
    }

    private fun applyQuantityLimit(v: TradeInputViewV3) {
        // Crypto inputs keep their current regex and unit.
        if (getStock4().isCryptosCoin) {
            return
        }

        val result = v.getText().toString()
        // With nothing entered, fixed min and step values apply by market and trade unit;
        // otherwise they come from the entered value.
        val minAndStep = if (android.text.TextUtils.isEmpty(result)) {
            if ("us" == getStock4().getMarket()) {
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
            getCurrencyHelper().calculatePriceUnit(
                result.toDouble(),
                getTradeUnit(),
                getStock4().getMarket(),
                getStock4()
            )
        }
        // Four decimals only when the step is exactly 0.0001, otherwise three. An empty US input
        // gives step 0.0001, so 4 decimals; an empty input with trade unit 3 gives step 0.05, so 3
        // decimals.
        val decimal = if (minAndStep[1] == 0.0001) 4 else 3
        // The price input drives the spread input's format instead of its own
        if (v == binding.inputPrice) {
            // A percent spread always takes 2 decimals and a unit of 1, whatever the price step.
            if (binding.rbPercent.isChecked) {
                binding.inputSpread.setRegex(2)
                binding.inputSpread.setUnit(1.0.formatNumber(), 1.0.formatNumber())
            } else {
                binding.inputSpread.setRegex(decimal)
                binding.inputSpread.setUnit(
                    minAndStep[0].formatNumber(),
                    minAndStep[1].formatNumber()
                )
            }
        } else {
            v.setRegex(decimal)
            v.setUnit(
                minAndStep[0].formatNumber(),
                minAndStep[1].formatNumber()
            )
        }
    }

    private fun selectMaxSellQuantity() {
        binding.run {
            // The first quantity ratio is picked automatically only for non-conditional, non-AMO
            // orders. runCatching ignores any failure, such as a missing child.
            if (!cbCondition.isChecked && entrustInfo?.type() != "AMO") {
                runCatching {
                    // Only when the max-sell row is shown.
                    if (includeQuantity.trMaxSell.visibility == View.VISIBLE) {
                        includeQuantity.groupQuantityRatio.getChildAt(0).performClick()
                    }
                }
            }
        }
    }

    private fun updateTitle() {
        // A modify order's title overrides the action type, where 1 is buy, 2 is sell and anything
        // else is the generic title.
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
        showActivityMessage(title)
    }

    private fun ensureHoldInfo() {
        // Stop when the picker update returns false. An existing holdInfo is never replaced, only
        // filled when null.
        if (!getPickerView().update(getStock4().getMarket())) {
            return
        }
        if (holdInfo == null) {
            holdInfo = PriceTypeSelector.defaultPriceType(getStock4().getMarket())
        }
    }

    private fun updateModifyInfo() {
        // Hidden when there is no config or the flag is off, and nothing else is updated then.
        if (tradeConfig?.isShowModifyInfo() == true) {
            binding.includeModifyInfo.root.visibility = View.VISIBLE
        } else {
            binding.includeModifyInfo.root.visibility = View.GONE
            return
        }

        // With no range loaded, show placeholders and leave the text colours unchanged.
        if (modifyRange == null) {
            binding.includeModifyInfo.apply {
                tvEntrustQty.text = "--"
                tvBusinessQty.text = "--"
                tvModifyRange.text = "--"
            }
            return
        }
        val eyi = getDecimalPlaces()
        // A -1 quantity from the response is shown as "--".
        var before = Utils.addCommaForNumStr(eyi, modifyRange!!.entrustQty).replace("-1", "--")
        var after = Utils.addCommaForNumStr(eyi, modifyRange!!.businessQty).replace("-1", "--")
        var changeRequest =
            String.format(
                "%s~%s",
                Utils.addCommaForNumStr(eyi, modifyRange!!.modifiedLowerQty),
                Utils.addCommaForNumStr(eyi, modifyRange!!.modifiedUpperQty)
            )
        // Any side other than "S" uses the buy colour.
        val color = when (orderSide) {
            "S" -> ResUtils.getTopColor(R.color.sell)
            "B" -> ResUtils.getTopColor(R.color.buy)
            else -> ResUtils.getTopColor(R.color.buy)
        }
        binding.includeModifyInfo.apply {
            tvEntrustQty.setTextColor(color)
            tvBusinessQty.setTextColor(color)
            tvModifyRange.setTextColor(color)
            tvEntrustQty.text = before
            tvBusinessQty.text = after
            // If either bound is negative, the whole range shows as "--".
            if (modifyRange!!.modifiedLowerQty < 0 || modifyRange!!.modifiedUpperQty < 0) {
                changeRequest = "--"
            }
            tvModifyRange.text = changeRequest
        }
    }

    private fun unlockTrade() {
        // The buttons refresh once unlocking completes.
        UserUtil.handleTradeAuthEntry(requireActivity(), object : UserUtil.TradeAuthCallback {
            override fun onSuccess() = updateSubmitButtons()
        })
    }

    // A limit order always needs a price; a deferred order needs one unless the price type covers it
    private fun isPriceRequired(): Boolean {
        // Requires entrustInfo to be set; this throws when it is null.
        val orderType = entrustInfo!!
        if (orderType.isLimitOrder()) {
            return true
        }
        // Price is also required for a deferred order whose price type is not supported.
        return entrustInfo?.isDeferred() == true && holdInfo?.isSupported() != true
    }

    private fun getStallViewModel(): InputHelper {
        return mStallViewModel
    }

    private fun updateStallFragment() {
        if (stallFragments.contains(mStallFragment)) {
            mStallFragment.setStock(getStock4())
        }
    }

    // Cost price comes from the trade config when it carries a position, otherwise from the held positions
    private fun getCostPrice(): Double? {
        // A position in the config with a non-empty code takes priority, and an unparseable cost
        // price there gives 0.0 rather than null.
        if (tradeConfig?.holdPosition()?.code()?.isNotEmpty() == true) {
            return tradeConfig?.holdPosition()?.costPrice()?.toDoubleOrNull() ?: 0.0
        }
        // Symbols match ignoring case; this is null when the stock is not held or no assets data
        // is loaded.
        val costPrice = getAssetsModel().getAssetsData().value?.holdInfos?.firstOrNull {
            it.symbol?.equals(getStock4().getCode(), true) == true
        }?.costPrice

        // Reload assets when none are loaded or they belong to another market. The value returned
        // was read before this refresh started.
        if (getAssetsModel().getAssetsData().value == null || getAssetsModel().getMarket() != getStock4().getMarket()) {
            getAssetsModel().setMarket(getStock4().getMarket())
            getAssetsModel().refresh()
        }
        return costPrice
    }




    private fun updatePreAfterVisibility() {
        if ("us".equals(currentStock().market, true)) {
            showPreAfterOptions()
        } else {
            orderBinding().layoutPreAfter.gone()
            // Non-US markets have no pre/after option, so the selection is reset to -1 (none).
            selectedIndex = -1
        }
    }

    private fun updateGreyMarketTip() {
        refreshTradeSession()
        if (!isGreyMarket()) {
            orderBinding().tvNightPlateTimeTip.gone()
            refreshOrderTypes()
            return
        }
        // Order types are refreshed only when the type explicitly lacks grey support; a null type
        // skips this refresh.
        if (entrustInfo?.isGreySupported() == false) {
            refreshOrderTypes()
        }
        orderBinding().tvNightPlateTimeTip.visible()
        // grey_flag 1 picks the first tip text; any other value shows the second.
        orderBinding().tvNightPlateTimeTip.text = if (currentStock().grey_flag == 1) getString(R.string.grey_mkt_order_tip) else getString(R.string.grey_mkt_order_tip2)
    }


    private val helperLazy: Lazy<StallConditionPopup>












    private val stallFragments = mutableListOf<Any>()


    private fun updateOrderFieldVisibility() {
        // Only these order types let the user type a price; for the rest the price row is hidden.
        val allowEditPrice = entrustInfo?.typeCode() in listOf("NIGHT_LMT", "AL", "SP", "LMT", "ODD", "ELMT")
        // The settings control needs an editable price, a non-condition order and a tradeMode
        // other than 0.
        val isStop = allowEditPrice && entrustInfo?.isConditionOrder() == false && tradeMode() != 0
        orderBinding().layoutEtPrice.visibility = if (allowEditPrice) View.VISIBLE else View.GONE
        orderBinding().etPrice.getSetting().visible(isStop)

        when {
            // Neither a smart nor a condition order: hide every extra row
            entrustInfo?.isSmartOrder() != true && entrustInfo?.isConditionOrder() != true -> {
                orderBinding().trSubOrderType.gone()
                orderBinding().layoutTriggerPrice.gone()
                orderBinding().layoutStopSurplusPrice.gone()
                orderBinding().layoutStopLossPrice.gone()
                orderBinding().layoutSmart.gone()
            }

            entrustInfo?.isSmartOrder() == true -> {
                orderBinding().trSubOrderType.gone()
                orderBinding().layoutTriggerPrice.gone()
                orderBinding().layoutStopSurplusPrice.gone()
                orderBinding().layoutStopLossPrice.gone()
                orderBinding().layoutSmart.visible()

                // Either the entrust price input or the price type label is shown
                orderBinding().etSmartEntrustPrice.visibility = if (accountState?.isCustomPrice() == true) View.VISIBLE else View.GONE
                orderBinding().tvSmartEntrustPriceType.visibility = if (accountState?.isCustomPrice() == true) View.GONE else View.VISIBLE
            }

            entrustInfo?.isConditionOrder() == true -> {
                orderBinding().layoutSmart.gone()
                orderBinding().trSubOrderType.visible()
                when {
                    entrustInfo?.subTypeCode() in setOf("30", "31", "32", "40", "41", "42") -> {
                        orderBinding().layoutTriggerPrice.visible()
                        orderBinding().layoutStopSurplusPrice.gone()
                        orderBinding().layoutStopLossPrice.gone()
                    }
                    entrustInfo?.isStopProfitLoss() == true -> {
                        orderBinding().layoutTriggerPrice.gone()
                        orderBinding().layoutStopSurplusPrice.visible()
                        orderBinding().layoutStopLossPrice.visible()
                    }
                    else -> {}
                }
            }

            else -> {}
        }
    }

    private fun set(stock: Stock, position: Int) {
        // The same position returns before anything else runs, so the stock passed in is not
        // applied in that case.
        if (actionType2 == position) return

        // This must be computed before setCurrentStock, since afterwards the current stock would
        // equal the new one and never count as changed.
        val changed = !(currentStock().market == stock.market && currentStock().code == stock.code)
        setCurrentStock(stock)
        actionType2 = position

        // Only position 2 sells; 0 and every other value place a buy.
        orderSide = when (position) {
            0 -> "B"
            2 -> "S"
            else -> "B"
        }


        // The old quantity response and all typed inputs are cleared so values from the previous
        // stock or side are not submitted.
        quantityResponse = null
        orderBinding().etQuantity.setText("")
        orderBinding().etPrice.setText("")
        orderBinding().etTriggerPrice.setText("")
        orderBinding().etStopSurplusPrice.setText("")
        orderBinding().etStopLossPrice.setText("")

        orderBinding().etQuantity.editText.clearFocus()
        orderBinding().etPrice.editText.clearFocus()

        if (changed) onStockChanged()
        refreshOrderView()
        updateSubmitButtons()

        // The app bar is scrolled back to the top after every switch.
        appBar().setVerticalOffset(0)
    }

    private fun getCurrencyCode(): Int {
        // A stock without info reports currency 0.
        return currentStock().info?.currency ?: 0
    }

    private fun getStepSize() : Double{
        val priceStep = if (currentStock().isUSStockOpt) {
            Utils.reBuildNum(0, 1.0)
        } else if(currentStock().isCryptosCoin) {
            // 加密货币不判断是否支持零股，改用 stepSize
            if (quoteInfo?.cryptos_quote_data?.quoteBasic?.stepSize != null)
                // minStep keeps the last step size the quote supplied, so a quote without one
                // reuses the previous value.
                minStep = quoteInfo?.cryptos_quote_data?.quoteBasic?.stepSize
            minStep
        } else {
            //  是否允许零股交易
            val isAllowedbuySmallShare = tradeInfo?.isSupportAllowFractionalShares == true
            // Fractional-share stocks always step by 0.0001 whatever their trading unit; otherwise
            // the trading unit is the step.
            if (isAllowedbuySmallShare) {   //是否支持零股交易,
                //支持，每次加减 0.0001
                "0.0001"
            } else {
                //不支持
                if (currentStock().info != null) Utils.reBuildNum(0, currentStock().info.trading_unit) else null
            }
        }
        // A null step or an unparsable string both fall back to 1.0, so a step of 0 is never
        // returned from a missing value. For example, "0.0001" gives 0.0001.
        return if (priceStep != null) priceStep.toDoubleOrNull() ?: 1.0 else 1.0
    }


    private var minStep: String? = null

    private val helper: StallConditionPopup get() = helperLazy.value

    private fun refreshAllFields() {
        updatePriceView()
        updateAmount()
        orderBinding().etTrackPrice.showAddAndSubBt(orderBinding().cbTrackPrice.isChecked)
        updateQuantityFields()
        if (orderBinding().cbTrackPrice.isChecked) {
            // While tracking is on, the price field follows the current quote, falling back to 0.0
            // when no price is available.
            quoteInfo?.let { fillPrice(QuotePrices.getCurrentPrice(it) ?: 0.0) }
        }
    }

    private fun updateButtonLabels() {
        val currencyLabel = getCurrencyLabel()
        // With market price checked, or for AMO orders, the amount is not a firm figure, so its
        // unit reads as an estimate instead of the currency.
        val isPriceUnsupported = if (!orderBinding().cbMarketPrice.isChecked) entrustInfo?.typeCode() == "AMO" else true
        orderBinding().apply {
            tvPriceUnit.text = "($currencyLabel)"
            tvTriggerPriceUnit.text = "($currencyLabel)"
            tvStopSurplusUnit.text = "($currencyLabel)"
            tvStopLossUnit.text = "($currencyLabel)"
            tvAmountUnit.text = if (!isPriceUnsupported) "($currencyLabel)" else getString(R.string.estimate)
            tvSmartPriceUnit.text = currencyLabel
            tvSmartTriggerUnit.text = currencyLabel
            includeConditionPrice.tvTriggerUnit.text = currencyLabel
            includeConditionPrice.tvProfitUnit.text = currencyLabel
            includeConditionPrice.tvLossUnit.text = currencyLabel
        }
    }

    private fun updateOverPriceTip() {
        refreshPriceTips()
        // Only HK orders get the price checks below; every other market just has the tip hidden.
        if (skipPriceCheck() || currentStock().market != "hk") {
            orderBinding().tvPriceCheckTip.gone(true)
            return
        }

        // The tip is hidden first so that a warning from an earlier entry does not stay visible
        // once the price is valid.
        orderBinding().tvPriceCheckTip.gone(true)
        val text = orderBinding().etPrice.text
        // Returning on empty text keeps the BigDecimal parse below from seeing an empty string.
        if (TextUtils.isEmpty(text)) return

        val decimal = BigDecimal(text)
        val priceUnit: BigDecimal = orderBinding().etPrice.unit.toBigDecimalOrNull() ?: BigDecimal.ZERO

        // The price must be a multiple of the price unit
        if (priceUnit.compareTo(BigDecimal.ZERO) != 0 &&
                decimal.remainder(priceUnit).compareTo(BigDecimal.ZERO) != 0) {
            orderBinding().tvPriceCheckTip.visible(true)
            orderBinding().tvPriceCheckTip.text = getString(R.string.check_price_tip, priceUnit.toString())
            return
        }

        if (currentStock().isInlineWarrant) {
            // Scaling by 10000 and truncating means any price above 1 trips this rule. For
            // example, 1.0001 becomes 10001 and is rejected, while 1.00005 truncates to 10000 and
            // passes. A rejected price is overwritten with "1".
            val tradeLimit = decimal.multiply(BigDecimal("10000")).toLong()
            if (tradeLimit > 10000) {
                orderBinding().tvPriceCheckTip.visible(true)
                orderBinding().tvPriceCheckTip.setText(R.string.inline_warrant_price_rule)
                orderBinding().etPrice.setText("1")
                return
            }
        }

        if (entrustInfo?.isOddLot() == true) {
            orderBinding().tvPriceCheckTip.visibility = if (checkFragmentary(97)) View.VISIBLE else View.GONE
            orderBinding().tvPriceCheckTip.setText(R.string.fragmentary_tip)
        }
    }

    private fun getCurrencyLabel(): String {
        return orderTradeView().currencyName(currentStock().info?.currency ?: 0, currentStock().market)
    }






    private var detailBinding: ExpiryOption? = null

    private lateinit var marketHolder: Lazy<ExpiryDatePopup>

    private lateinit var lazyPriceMenu: Lazy<OrderTypePopup>


    private var entrustInfo: OrderType? = null




    private fun refreshPriceField() {
        // Selection is redone only when the available order types actually change.
        if (getOrderViewModel().updateOrderTypes(
                getStock4().market, actionType2, isAllowFractional(), dailyMarginEnabled,
                tradeInfo?.getSupportNightSession() == true
            )
        ) {
            // A preset order type wins over the market default.
            val data = if (tradeConfig?.isPreset() == true) {
                OrderType.ofKey(tradeConfig?.getKey())
            } else {
                OrderTypePopup.getDefaultOrderType(
                    getStock4().market, isAllowFractional(),
                    dailyMarginEnabled, tradeInfo?.getSupportNightSession() == true
                )
            }

            // The title and selector state are rewritten only when the key differs, so an
            // unchanged selection is kept.
            if (data.getKey() != entrustInfo?.getKey()) {
                updateEntrustInfo(data)
                binding.svn.text = entrustInfo?.getTitle()
                // The selector is enabled only if the preset is not editable, more than one type
                // exists and a stock code is set. The drop-down arrow appears only when it is
                // enabled.
                binding.svn.isEnabled =
                    tradeConfig?.isEditable() != true && getOrderViewModel().itemCount > 1 && getStock4().code.isNotEmpty()
                val result = if (binding.svn.isEnabled)
                    ResUtils.getDrawable(R.drawable.ic_arrow_drop_down_price_v2)
                else null
                binding.svn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    result,
                    null
                )
            }
        }
    }

    private fun refreshPriceInput() {
        getHelperViewModel().refresh(getStock4().market)
        // A preset price fills the price input and resets the price condition. The quote value is
        // preferred over the preset amount.
        if (tradeConfig?.isPreset() == true) {
            binding.uay.text = toPriceText(tradeConfig?.getQuote()?.value ?: tradeConfig?.getPrice()?.amount)
            applyPriceInput(ConditionItem.createByCode(""))
            resetAfterSubmit()
        } else {
            if (entrustInfo?.isConditionOrder() == true || actionType2 == 1 || actionType2 == 2
            ) {
                applyPriceInput(ConditionItem.createByCode(""))
            }
        }
        // The price type is pushed only after any reset above, so the helper receives the final
        // value.
        getHelperViewModel().setPriceType(entrustPriceType)
        updateOrderFields()
        updateOrderFieldVisibility()
    }

    private fun subscribeEvent(cls: Class<*>, result: CommentSelection) {
        // The subscription ends with this fragment's lifecycle, and events are delivered on the
        // main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, cls)?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer { t: Any? ->
                result.accept(t)
            })
    }

    private fun getOrderViewModel() = lazyPriceMenu.value

    private fun formatPrice(value: Double): String {
        // US prices above 1 are truncated to at most two decimals, so 12.349 shows as "12.34".
        // Other prices use toPriceText.
        return if (getStock4().isUSStock() && value > 1)
            formatDouble(value, "0.##", RoundingMode.DOWN)
        else
            toPriceText(value)
    }

    private fun refreshAmountFields() {
        // AMO orders always use the smart layout, whether or not the ytq toggle is on.
        val smartOrder = binding.ytq.isChecked || entrustInfo?.getKey() == "AMO"
        binding.gpg.isVisible = smartOrder
        binding.ses.isVisible = !smartOrder
        binding.he.text = "(${getCurrencyLabel()})"
        binding.oni.setText(getString(if (smartOrder) R.string.amount else R.string.money))
        binding.gnk.text = if (smartOrder) getString(R.string.estimate) else "(${getCurrencyLabel()})"
        binding.sun.root.isVisible = !smartOrder
        binding.hje.isVisible = !smartOrder
        binding.slg.isVisible = smartOrder
        // With no quote, the vuq text is cleared instead of resetting the count to one unit.
        if (smartOrder || quoteInfo == null) {
            binding.vuq.text = ""
        } else {
            binding.vcz.setCount(binding.vcz.unit)
        }
        updateAmountDisplay()
    }

    private fun getExpiryDatePopup() = marketHolder.value

    private fun checkPriceUnit(callback: InvokeCallback) {
        // The price is checked against the tick unit. With a price of 10.05 and a unit of 0.1, the
        // remainder is 0.05, so the confirm dialog appears.
        val asDecimal = BigDecimal(binding.uay.text)
        val priceUnit = binding.uay.unit.toBigDecimalOrNull()
        // A missing, unparseable or zero unit skips the check and submits directly.
        if (priceUnit != null && priceUnit.compareTo(BigDecimal.ZERO) != 0 && asDecimal.remainder(priceUnit)
                .compareTo(BigDecimal.ZERO) != 0
        ) {
            Tip.showConfirmDialog(
                requireActivity(),
                "",
                getString(R.string.price_do_not_match_unit_tip).format(
                    formatDoubleDigits(priceUnit.toDouble(), 2)
                ),
                getString(R.string.proceed_to_submit),
                InvokeCallback { callback.invoke() },
                getString(R.string.return_to_modify),
                InvokeCallback { },
                false
            )
        } else {
            callback.invoke()
        }
    }

    private fun loginWith2FA(code: String?, result: ResultCallback) {
        UserLoader().tradeLogin2FA(code).compose(bindToLifecycle())
            .compose(WithLoading(requireActivity())).subscribe(Consumer<BaseResponse> { response: BaseResponse ->
                if (response.isSuccess) {
                    // Unlock state is recorded before the callback runs, so the callback already
                    // sees the user as trade-logged-in.
                    SecureManager.markTradeUnlockStart()
                    getUserInfo().isTradeLogin = true
                }
                result.onResult(response.isSuccess, response.code, response.msg)
            }, Consumer { throwable -> result.onError(throwable) })
    }

    private fun showStopSurplusHelp(view: View) {
        Tip.showTipDialog(requireActivity(), getString(R.string.stop_surplus_trigger_price_help))
    }

    /**
     * The preset applies only when its market and stock code match the current stock, ignoring
     * case.
     */
    private fun fillOrderFields() {
        tradeConfig?.takeIf {
            it.getMarket().equals(
                getStock4().market,
                ignoreCase = true
            ) && it.getStockCode().equals(getStock4().code, ignoreCase = true)
        }?.let { config ->
            if (tradeConfig?.getQuote() != null) {
                // A preset that carries a quote is handled by refreshPriceInput, so no other field
                // is filled from it here.
                return
            }
            if (config.getPrice()?.text?.isNotEmpty() == true) {
                val data = getOrderViewModel().data.find {
                    it.code == config.getPrice()!!.text
                } ?: getOrderViewModel().data.find {
                    it.isConditionOrder()
                }
                data?.key = config.getKey()
                updateEntrustInfo(data)
                if (entrustInfo?.isTwoWayOrder() == true) {
                    // A zero in any preset price or count field means "not set", and the field is
                    // left untouched.
                    config.price!!.price.takeIf {
                        it != 0.0
                    }?.let { binding.mk.text = formatPrice(it) }
                    config.price!!.amount.takeIf {
                        it != 0.0
                    }?.let { binding.sci.text = formatPrice(it) }
                    config.price!!.stopPrice.takeIf {
                        it != 0.0
                    }?.let { binding.uay.text = formatPrice(it) }
                }else{
                    config.price!!.amount.takeIf {
                        it != 0.0
                    }?.let { binding.yrj.text = formatPrice(it) }
                    config.price!!.price.takeIf {
                        it != 0.0
                    }?.let { binding.uay.text = formatPrice(it) }
                }
                config.takeIf {
                    it.count != 0.0
                }?.let { binding.vcz.setCount(it.count) }
                // Locked presets freeze the filled price inputs and the er control so the order
                // cannot be edited.
                if (tradeConfig?.isLocked() == true) {
                    if (entrustInfo?.isTwoWayOrder() == true) {
                        binding.sci.showAddAndSubBt(false)
                        binding.sci.editText.isEnabled = false
                        binding.uay.showAddAndSubBt(false)
                        binding.uay.editText.isEnabled = false
                    } else {
                        binding.yrj.showAddAndSubBt(false)
                        binding.yrj.editText.isEnabled = false
                    }
                    binding.er.isEnabled = false
                }
            } else if (config.getKey().isNotEmpty()) {
                val data = getOrderViewModel().data.find {
                    it.key == config.getKey()
                }
                updateEntrustInfo(data)
                if (data?.isSmartOrder == true) {
                    val type = PriceTypeItem.ofCode(config.getExtra()?.getOrderType())
                    bindOrderInfo(type)
                    binding.umi.isChecked = config.getExtra()?.getFlag() != "1"
                    binding.oqd.isChecked = config.getExtra()?.getFlag() == "1"
                    binding.cdo.text = config.getExtra()?.getRemark()
                    config.takeIf {
                        it.count != 0.0
                    }?.let { binding.vcz.setCount(it.count) }
                    if (type.isLimitOrder) {
                        binding.vjv.text = config.getExtra()?.getTriggerText()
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

    /**
     * Key "13" returns the entered value directly, or divided by 100 when percentage mode is on.
     * For every other key the value is derived from a reference price below.
     */
    private fun calculateEstimatedValue(): Double {
        if (entrustInfo?.getKey() == "13") {
            return (binding.cdo.text?.toDoubleOrNull() ?: 0.0).let {
                if (binding.oqd.isChecked) it / 100 else it
            }
        }
        // Keys "1" and "2" take the cost price as reference, and other types take the quote value.
        // A missing price counts as 0.0.
        val currentValue = if (arrayOf<String?>(
                "1",
                "2"
            ).contains(entrustInfo?.getKey())
        ) {
            getCostPrice() ?: 0.0
        } else {
            getValue(quoteInfo) ?: 0.0
        }
        if (binding.oqd.isChecked == true) {
            // Percentage mode: apply the ratio to the reference price
            val ratio = (binding.cdo.text?.toDoubleOrNull() ?: 0.0) / 100
            // An empty or zero percentage gives 0.0 rather than the unchanged reference price.
            if (ratio == 0.0) {
                return 0.0
            }
            // Smart triggers go above the reference and others go below. With a reference of 50
            // and 10%, this gives 55 or 45. A ratio over 100% on the downward side is clamped to
            // 0.
            return currentValue * max(0.0, if (entrustInfo?.isSmartTrigger() == true) 1 + ratio else 1 - ratio)
        } else {
            return binding.cdo.text?.toDoubleOrNull() ?: 0.0
        }
    }

    private fun onStallClick(view: View) {
        binding.sun.yrj.performClick()
    }

    // Order submission and its checks in the trade order base fragment:
    // building the entrust request, the 24-level price check, the over-price and count tips,
    // and the order type and validity handling. Members it uses from elsewhere in this class:
    //   private fun refreshHints()
    //   private fun isCashSide(s: String): Boolean
    //   private val tradeUnit: Int
    //   private fun updateFooterState()
    //   private val inputViewModel
    //   private fun updateQuantityFields()
    //   private fun updateAmountDisplay()
    //   private val isQuantityHidden: Boolean
    //   private val stepSize: Double
    //   private fun refreshPriceInput()
    //   private fun refreshAmountFields()
    //   private fun getValidityViewModel(): ExpiryDatePopup
    //   protected val stock4: Stock
    //   fun refreshMaxQuantity()
    //   protected val isAllowFractional: Boolean
    //   protected val currencyHelper
    private val items = ArrayList<Any>()
    private val hidePosition = false
    private lateinit var confirmHelper: Lazy<*>


    private fun submitOrder(entrust_side: String, limitTime: Long, loadingDialog: YXDialog, dynamicPrice: Double, condition: Double) {
        val entrustOrder = EntrustOrderRequest()
        if (isAllowFractional) {
            entrustOrder.tradePeriod = "G"
        } else if (selectedIndex == 1) {
            entrustOrder.tradePeriod = "AB"
        }
        entrustOrder.entrustQty = binding.quantityInput.text
        if (!isQuantityHidden) {
            // Expects the chosen price field to hold a number. The smart price field is used only
            // for smart limit orders.
            entrustOrder.entrustPrice =
                if (entrustInfo?.isSmartOrder == true && accountState?.isLimitOrder == true) binding.smartPriceInput.text.toDouble() else binding.priceInput.text.toDouble()
        }
        if (isCashSide(entrust_side)) {
            entrustOrder.shortSell = "Y"
        }
        // Needs an order type to be selected and throws if none is.
        entrustOrder.entrustProp = entrustInfo!!.key
        entrustOrder.entrustSide = entrust_side
        entrustOrder.market = stock4.market
        entrustOrder.symbol = stock4.code
        if (hidePosition && stock4.market == "us" && entrustInfo?.isConditionOrder == false) {
            entrustOrder.icebergMaxFloor =
                icebergConfig?.maxFloor
        }
        // With no validity chosen, the order is DAY. The expiry date is sent only for GTD.
        val entrustPeriod = detailBinding?.value ?: "DAY"
        entrustOrder.orderValidity = entrustPeriod
        if (entrustPeriod == "GTD") {
            entrustOrder.setOrderExpiryDate(this.expireDate)
        }
        if (entrustInfo?.isConditionOrder == true) {
            entrustOrder.conditionType = entrustInfo?.code
            if (entrustInfo?.isTwoWayOrder == true) {
                entrustOrder.stopSurplusPrice = binding.stopSurplusPriceInput.text.toDouble()
                entrustOrder.stopLossPrice = binding.stopLossPriceInput.text.toDouble()
            } else {
                entrustOrder.conditionPrice = binding.conditionPriceInput.text.toDouble()
            }
        }
        if (entrustInfo?.isSmartOrder == true) {
            // An empty or non-numeric trigger value is sent as 0.0.
            val num = binding.triggerValueInput.text.toString().toDoubleOrNull() ?: 0.0
            entrustOrder.smartTriggerPriceType =
                if (binding.cbTriggerPrice.isChecked) 2 else 1
            // When unchecked, the input is a percentage, so 5 becomes 0.05. When checked, it is
            // sent as a price.
            entrustOrder.smartTriggerPrice =
                (if (binding.cbTriggerPrice.isChecked) num else num / 100).toString()
            entrustOrder.setSmartEntrustPriceType(accountState?.key)
            entrustOrder.conditionPrice = condition
            entrustOrder.setMarketPrice(dynamicPrice.toPriceText(4))
            entrustOrder.smartOrderId = tradeConfig?.smartOrder?.orderId
        }
        // Runs after the period and type set above, so a NIGHT_LMT order always goes out as LMT in
        // period NT, whatever was set earlier.
        if (entrustInfo!!.key == "NIGHT_LMT") {
            entrustOrder.entrustProp = "LMT"
            entrustOrder.tradePeriod = "NT"
        }
        if (tradeInfo?.isSupportAllowFractionalShares == true) {
            // Tests the quantity field, because AMO only replaces entrustQty afterwards.
            if (entrustOrder.entrustQty.contains(".")) {
                entrustOrder.setAllowOrderLot(true)
            }
        }
        // Comes last so AMO replaces the price with the last price (0.0 without a quote), and the
        // quantity with the AMO field.
        if (entrustInfo?.key == "AMO") {
            entrustOrder.entrustPrice = quoteInfo?.lastPrice() ?: 0.0
            entrustOrder.entrustQty = binding.amoQuantityInput.text.toString()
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
        // Truncates to whole shares: amount 1000 at price 3.3 gives 303. A result under one share,
        // a zero amount or an unreadable price clears the quantity.
        val qtyInt = (amountValue / price).toInt().toDouble()
        if (qtyInt == 0.0) {
            binding.quantityInput.setText("")
            return
        }
        binding.quantityInput.setCount(qtyInt)
    }

    private fun applyPriceType(type: OrderTypePopup.OrderType?) {
        if (type == null) return

        inputViewModel.loadOrderTypes(stock4.market, isAllowFractional, type.code)
        // Updates the current order type's key in place, so resetForm below reads the resolved
        // key.
        entrustInfo?.key = inputViewModel.resolveKey(type.key)

        // 显示标题和图标
        binding.tvOrderType.text = OrderTypePopup.OrderType.ofKey(type.key).title
        // Selectable only when the type is not locked, there is more than one choice and a stock
        // code is present. The arrow is shown only when selectable.
        binding.tvOrderType.isEnabled = tradeConfig?.isOrderTypeLocked != true && inputViewModel.getItemCount() > 1 && stock4.code.isNotEmpty()
        val arrowDrawable =
            if (binding.tvOrderType.isEnabled) ResourceStrings.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2) else null
        binding.tvOrderType.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null, arrowDrawable,
            null
        )
        refreshAmountFields()
        refreshPriceInput()
        updateAmountDisplay()
        resetForm()
        updateQuantityFields()
        updateFooterState()
        refreshHints()
    }

    /**
     * Reads the status of the current quote; [info] is not used.
     */
    private fun isMarketHalted2(info: QuoteInfo?): Boolean =
        (quoteInfo?.market_status_info?.status ?: 0) == 31
    /**
     * 期权行情合约乘数
     */
    private fun getOptionMultiplier(): Int =
        stock4.optionInfo?.multiplier ?: 1

    private fun applyValidity(option: ExpiryDatePopup.ExpiryOption?) {
        if (option == null) return

        // Stored first because the expiry-date enable check below reads detailBinding.
        detailBinding = option
        binding.tvOrderValidity.apply {
            text = option.label
            // Also locked whenever the order type is locked, or when only one validity choice
            // exists.
            isEnabled =
                tradeConfig?.isValidityLocked != true && tradeConfig?.isOrderTypeLocked != true && getValidityViewModel().getItemCount() > 1
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (isEnabled) ResourceStrings.getTopDrawable(R.drawable.ic_arrow_drop_down_price_v2) else null,
                null
            )
        }
        // The expiry date row is shown only for GTD.
        binding.layoutExpiryDate.visibility = if (option.value == "GTD") View.VISIBLE else View.GONE
        binding.tvExpiryDate.isEnabled = tradeConfig?.isExpiryDateLocked != true && detailBinding?.value == "GTD"
        binding.tvExpiryDate.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            if (binding.tvExpiryDate.isEnabled) ResourceStrings.getTopDrawable(R.drawable.ic_expiry_date_calendar) else null,
            null
        )
    }

    private fun checkPriceAgainstLevels(side: String, callback: () -> Unit) {
        val ret: Double? = if (side == "B") {
            quoteInfo?.buySidePrice()
        } else if (side == "S") {
            quoteInfo?.sellSidePrice()
        } else {
            null
        }
        // Only HK stocks with a limit-style order type are checked. Any other side, market or
        // type, or a missing quote, submits at once.
        if (ret != null && stock4.market == "hk") {
            if (arrayOf("LMT", "ELMT", "SP", "AL").contains(entrustInfo?.key)) {
                var warnLevel: Double = (ret ?: 0.0).toDouble()
                var inputPrice: Double = binding.priceInput.text.toDoubleOrNull() ?: 0.0
                // Walks 24 price steps away from the side price, asking for the spread again at
                // each step since it depends on the price reached. For example, a buy side price
                // of 10.00 with a 0.02 step ends at 9.52.
                for (n in 1..24) {
                    var allTradeUnitPriceTs = currencyHelper.getPriceSpreads(
                        warnLevel, tradeUnit, stock4.market, stock4
                    )
                    if (side == "B") {
                        warnLevel -= allTradeUnitPriceTs[0]
                    }
                    if (side == "S") {
                        warnLevel += allTradeUnitPriceTs[1]
                    }
                }
                // A buy below the 24-step level or a sell above it needs confirming. Proceeding
                // runs the callback and returning to modify does nothing. An empty price counts as
                // 0, so a buy with no price always asks.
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

    private fun updateOverPriceTip() {
        val price = binding.priceInput.text
        val current = quoteInfo
        if (price.isNullOrEmpty() || current == null) {
            binding.tvOverPriceTip.visibility = View.INVISIBLE
            return
        }
        val basePrice: Double = current.lastPrice() ?: 0.0
        // A zero last price returns early, leaving the tip as it was.
        if (basePrice == 0.0) return
        // An unreadable price falls back to the last price, so the difference is 0 and the tip is
        // hidden.
        val inputPrice = price.toDoubleOrNull() ?: basePrice
        val diff = inputPrice - basePrice
        // Last 10 and input 10.5 give "5.00", shown as above the current price.
        val percentStr = abs(diff / basePrice * 100).toFixedText(2)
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
        // With the expiry date locked, the confirm step is skipped. Only the cached max quantity
        // is cleared and fetched again.
        if (tradeConfig?.isExpiryDateLocked == true) {
            quantityResponse = null
            refreshMaxQuantity()
            return
        }
        var str: String? = null
        if (entrustInfo?.isCompeteOrMarket == true) {
            quoteInfo?.lastPrice()?.let {
                str = it.toString()
            }
        } else if (entrustInfo?.isSmartOrder == true) {
            str =
                if (accountState?.isLimitOrder == true) binding.smartPriceInput.text.toString() else binding.priceInput.text.toString()
        } else {
            str = binding.priceInput.text.toString()
        }
        // A hidden quantity field overrides any price chosen above with the last price, or "0.0"
        // without a quote.
        if (isQuantityHidden){
            str = (quoteInfo.lastPrice() ?: 0.0).toString()
        }
        var orderType: String = "LMT"
        // Smart, ODD and NIGHT_LMT orders are passed on as LMT, and every other type under its own
        // key.
        if (entrustInfo!!.isSmartOrder || entrustInfo!!.key == "ODD" || entrustInfo!!.key == "NIGHT_LMT") {
        } else {
            orderType = entrustInfo!!.key
        }
        currencyHelper.showConfirm(str, orderType, stock4, quoteInfo)
    }

    private fun updateCountCheckTip() {
        val tradeUnit = stepSize
        val qty = binding.quantityInput.text.toDoubleOrNull()
        // A zero step or an unreadable quantity hides the tip.
        if (tradeUnit == 0.0 || qty == null) {
            binding.tvCountCheckTip.visibility = View.GONE
            return
        }
        // Both values go through their strings so BigDecimal sees the typed decimals. With
        // doubles, 0.3 % 0.1 would not be exactly zero. Quantity 150 with step 100 leaves 50 and
        // shows the tip.
        val remainder = qty.let { BigDecimal(it.toString()) }.remainder(BigDecimal(tradeUnit.toString()))
        if (remainder.compareTo(BigDecimal.ZERO) != 0) {
            val tradeUnitStr = tradeUnit.toPriceText()
            binding.tvCountCheckTip.visibility = View.VISIBLE
            binding.tvCountCheckTip.text = getString(R.string.check_count_tip, tradeUnitStr)
        } else {
            binding.tvCountCheckTip.visibility = View.GONE
        }
    }



    /**
     * @description 下单基类-各订单类型页面的父类
     */

    protected var tradeConfig: TradeConfig? = null


    protected var quoteInfo: QuoteInfo? = null

    protected lateinit var tradeOrderBinding: IncludeTradeOrderBinding





    protected lateinit var scrollLayout: NestedScrollView



    protected lateinit var mStock: Stock


    protected var actionType = 0


    private val stallFragments: MutableList<StallFragment?> = ArrayList()


    // 选中价格类型："5" 最新价，"1" 买一，"3" 卖一
    private var entrustPriceType: StallConditionPopup.ConditionItem =
        StallConditionPopup.ConditionItem.fromType("")

    private val fractionalEnabled = false


    private fun checkAndEntrust(entrustSide: String) {
        // Submission stops silently until an order type and a price type are chosen; with daily
        // margin on, trade info must also be loaded.
        if (this.entrustInfo == null || this.accountState == null || dailyMarginEnabled && tradeInfo == null) {
            return
        }
        val orderType = this.entrustInfo!!
        if (orderType.isOddLot()) {
            // A null result means quantity or quote data is not loaded yet, so the order stops
            // without a dialog.
            val maxSellQty: Double = getMaxSellQtyUnits() ?: return
            // Empty or non-numeric count input is treated as 0, so it never exceeds the odd-lot
            // limit.
            val dDouble = tradeOrderBinding.countInput.getText().toDoubleOrNull() ?: 0.0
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
        // When this check applies, submission goes to submitOrder, and no order id is generated
        // here.
        if (TradeDialogs.isModifyDoubleCheck()) {
            submitOrder(entrustSide)
            return
        }
        // Each submission gets a new id, including modify and cancel, which also carry the
        // existing order's id.
        val orderId = SingleManager.getSnowflakeIdTools().nextId()

        // Modify takes precedence over cancel, and any other config places a new order.
        if (this.tradeConfig != null && this.tradeConfig!!.isModifyOrder()) {
            modifyOrder(orderId)
        } else if (this.tradeConfig != null && this.tradeConfig!!.isCancelOrder()) {
            cancelOrder(orderId)
        } else {
            entrustOrder(entrustSide, orderId)
        }
    }

    // 订单类型说明的点击处理：打开对应的说明页面
    private fun onOrderTypeHelpClick(view: View) {
        val url = entrustInfo?.helpUrl()
        if (!url.isNullOrEmpty()) {
            CommonWebViewActivity.start(requireContext(), "", HttpDomainPath.buildWebUrl(url))
        }
    }

    // 碎股数量：最大可卖数量对每手单位取余
    private fun getMaxSellQtyUnits(): Double? {
        val response = quantityResponse
        if (response != null && quoteInfo != null) {
            val maxSellQty = response.maxSellQty ?: 0.0
            return maxSellQty % stepSize
        }
        return null
    }

    private fun modifyOrder(orderId: Long, dialog: YXDialog? = null) {
        val request = ModifyOrderRequest()
        request.orderId = tradeConfig?.orderInfo()?.orderId()
        if (!isMarketPriceOrder()) {
            val text = tradeOrderBinding.priceInput.getText()
            request.entrustPrice = text.toDouble()
        }
        // An empty count is sent as 0.
        request.entrustQty = tradeOrderBinding.countInput.getText().toDoubleOrNull() ?: 0.0
        orderPresenter().modifyOrder(orderId, mStock, request, dialog)
    }

    private fun refreshAfterResult() {
        if (mStock.isCryptosCoin) {
            tradeOrderBinding.layoutCustomQuantity.layoutRootCustomQuantity.gone()
            return
        }

        val config = CustomQuantityActivity.loadConfig()
        val textViews = arrayOf(
            tradeOrderBinding.layoutCustomQuantity.tvCustomQuantity1,
            tradeOrderBinding.layoutCustomQuantity.tvCustomQuantity2,
            tradeOrderBinding.layoutCustomQuantity.tvCustomQuantity3,
            tradeOrderBinding.layoutCustomQuantity.tvCustomQuantity4
        )
        var quantities: LongArray? = null


        var isEmpty = false
        if (mStock.market == "hk") {
            quantities = config.hkQuantities()
        }
        if (mStock.market == "us") {
            quantities = config.usQuantities()
        }

        if (mStock.market == "hs" || mStock.market == "sh" || mStock.market == "sz") {
            quantities = config.cnQuantities()
        }

        // This runs after the market checks, so US options use the option presets rather than the
        // US list.
        if (mStock.isUSStockOpt) {
            quantities = config.optionQuantities()
        }
        quantities?.let {
            // Each preset fills the view at the same index, and a zero preset hides its slot.
            for (i in it.indices) {
                val quantity = it[i]
                textViews[i].text = quantity.toDouble().formatNumber(0)
                textViews[i].visibility = if (quantity > 0) View.VISIBLE else View.GONE
            }
        }
        // True when fewer than four presets are positive, including when no market matched. Only
        // then is the add button shown.
        isEmpty =
            (quantities?.filter { it > 0 }?.size ?: 0) < textViews.size
        tradeOrderBinding.layoutCustomQuantity.ivAddCustomQuantity.goneIf(!isEmpty)
    }

    private fun updateCountInput() {

        // US fractional trading lets the count step by 0.0001 shares.
        if (FeatureChecker.isEnabled(Feature.ORDER_FRACTIONAL_US) && mStock.isUSStock) {
            tradeOrderBinding.countInput.setUnit(0.0001)
        }
        if (tradeConfig?.hasPresetCount() == true) {
            tradeOrderBinding.countInput.setCount(tradeConfig?.presetCount())
        }
    }

    protected fun setupSellButton() {
        checkPriceUnit {
            forwardResult("S") {
                forwardText("S")
            }
        }
    }

    override fun onPriceSelected(sequence: CharSequence?) {
        // Picking a price switches to the empty price type, so later quotes refill the input only
        // while it is empty.
        applyPriceInput(StallConditionPopup.ConditionItem.fromType(""))
        // If the text is not numeric, the price type is still reset but the input is left
        // unchanged.
        val price = sequence?.toString()?.toDoubleOrNull() ?: return
        val priceText = price.formatPrice()
        if (priceText != null) {
            tradeOrderBinding.priceInput.setText(priceText)
        }
    }

    protected fun showEntrustConfirm(entrustSide: String) {
        TradeDialogs.showBestPriceTip(requireActivity(), entrustSide) {
            forwardText(entrustSide)
        }
    }

    override fun onQuoteUpdated(newQuote: QuoteInfo?, forced: Boolean) {
        if (newQuote == null) {
            return
        }

        updateButtonLabels()

        var fractionalMarketStateChanged = false
        if ("us".equals(mStock.market, ignoreCase = true) && fractionalEnabled) {
            val isClosedToOpened =
                !isMarketOpen(quoteInfo) && isMarketOpen(newQuote)
            val isOpenedToClosed =
                isMarketOpen(quoteInfo) && !isMarketOpen(newQuote)
            fractionalMarketStateChanged =
                quoteInfo == null || isClosedToOpened || isOpenedToClosed
        }

        // This compares against the previous quote, so it must run before quoteInfo is replaced
        // below.
        val newOverPrice = latestPrice(newQuote)
        val oldOverPrice =
            if (quoteInfo != null) latestPrice(quoteInfo!!) else null
        if (newOverPrice != oldOverPrice) {
            updateOverPriceTip()
        }

        // This must be assigned before the bid/ask branch, which dereferences quoteInfo.
        this.quoteInfo = newQuote
        setStock(newQuote.stock)

        if (fractionalMarketStateChanged) {
            onTradingSessionChanged()
        }

        if ((this.entrustInfo != null)) {
            val order = entrustInfo!!
            if (order.needsFormReset()) {
                if ((tradeConfig != null) && tradeConfig!!.hasPresetCount()) {
                    resetAfterSubmit()
                } else {
                    resetForm()
                }
            }
        }

        // A missing latest price falls back to 0.0.
        val price = latestPrice(newQuote) ?: 0.0

        // Auto-fill price if configured
        if (("5" == this.entrustPriceType.type())) {
            fillInputsWithPrice(price)
        }
        // With no price type, the latest price is filled only into an empty input, which keeps
        // what the user typed.
        if ("" == this.entrustPriceType.type()) {
            val temp = tradeOrderBinding.priceInput.getText()
            if (temp == null || temp.length == 0) {
                fillInputsWithPrice(price)
            }
        }

        val order = this.entrustInfo
        if (order != null) {
            if (order.usesDefaultPrice()) {
                fillDefaultPrice(price)
            }
        }
        if ("1" == this.entrustPriceType.type() || "3" == this.entrustPriceType.type()) {
            val bidAskPrice =
                TradeDialogs.getBidAskPrice(
                    this.quoteInfo!!
                )
            if (bidAskPrice != null) {
                val priceType: String? = this.entrustPriceType.type()
                if (("1" == priceType)) {
                    fillInputsWithPrice(bidAskPrice.bidPrice.toDouble())
                } else if (("3" == priceType)) {
                    fillInputsWithPrice(bidAskPrice.askPrice.toDouble())
                }
            } else {
                applyPriceInput(
                    StallConditionPopup.ConditionItem.fromType("")
                )
            }
        }


        if (mStock.isCryptosCoin) {
            // Defaults to a tick of 1 when the crypto quote has no tick size.
            var tickSize = "1"
            val cryptosData = quoteInfo?.getCryptos_quote_data()
            val quoteTickSize = cryptosData?.quoteBasic?.tickSize
            if (quoteTickSize != null) {
                tickSize = quoteTickSize
            }
            tradeOrderBinding.priceInput.setRegex(8)
            tradeOrderBinding.priceInput.setUnit(tickSize, tickSize)
        }

        // Update count unit and default count
        if ((mStock.info != null)) {
            val input = tradeOrderBinding.countInput

            // Odd-lot orders step by single shares, and other orders step by the lot size.
            if (this.entrustInfo != null && this.entrustInfo!!.isOddLot()) {
                input.setUnit(1.0)
            } else {
                input.setUnit(this.stepSize)
            }

            // A default count is filled only when the input is empty and unfocused, actionType is
            // not 2, the quantity checkbox is unchecked and the order is not AMO.
            if (((input.getText().length == 0)) && !input.getEditText().hasFocus() && actionType != 2 && !tradeOrderBinding.cbQuantity.isChecked && ("AMO" != (this.entrustInfo?.orderTypeCode()))) {
                // Non-US stocks without fractional support start at one lot, and all others start
                // at 1.
                if (!(mStock.isUSStock) && (this.tradeInfo == null || !this.tradeInfo!!.isSupportAllowFractionalShares())) {
                    input.setCount(tradeOrderBinding.countInput.getUnit())
                } else {
                    input.setCount(1.0)
                }
            }
        }

        // Update option multiplier
        if (mStock.isUSStockOpt) {
            val multiplierText = ResUtils.getString(
                R.string.contract_size,
                getOptionMultiplier()
            )
            tradeOrderBinding.tvContractSize.setText(multiplierText)
        }

        updateGreyMarketTip()
        updateSmartTriggerTip()
        updateAmountDisplay()

        keyboardPriceTypeView?.setData(
            TradeDialogs.buildFollowPriceTypes(
                this.mStock,
                this.quoteInfo
            )
        )

        // The broker list is refreshed only when this fragment is among the stall fragments.
        if (stallFragments.contains(mStallFragment)) {
            mStallFragment.updateBroker(this.quoteInfo)
        }
    }



    private var orderSide: String = "B"


    open fun refreshMaxQuantity() {
        val isShort = isShortSellable()
        val maxCloseQty = quantityResponse?.shortCloseQty ?: 0.0
        var isShowCloseQty = isShort && abs(maxCloseQty) > 0.0
        // A short-close order or a US short account forces the close label even when the close
        // quantity is zero.
        if (isShort && (tradeConfig?.orderInfo()?.isShortClose() == true || userInfo().currentIsUSShortAccount())) {
            isShowCloseQty = true
        }
        val isOddLot = entrustInfo?.isTwoWayOrder() == true
        mBinding().sun.root.setVisible(
            isOddLot || mBinding().ytq.isChecked || (entrustInfo?.getKey() == "AMO")
        )
        mBinding().sun.rbc.text =
            if (isShowCloseQty) getString(R.string.max_close) else getString(R.string.max_buy)
        mBinding().yug.sci.text =
            if (isShowCloseQty) getString(R.string.max_close) else getString(R.string.max_buy)
        mBinding().yug.root.setVisible(tradeConfig?.isModify() == true || isOddLot)
        // The close quantity is shown by magnitude only, so a negative shortCloseQty displays as
        // positive.
        var maxBuy = if (isShowCloseQty) abs(maxCloseQty) else quantityResponse?.maxBuyQty ?: 0.0
        val maxSell = if (tradeConfig?.isModify() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else if (entrustInfo?.getKey() != "ODD") {
            // A negative max sell is clamped to 0 for the buttons, while the info row below shows
            // "--" instead.
            max(quantityResponse?.maxSellQty ?: 0.0, 0.0)
        } else {
            getMaxSellQtyUnits() ?: 0.0
        }
        val maxShortSell = if (tradeConfig?.isModify() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else max(quantityResponse?.shortSellQty ?: 0.0, 0.0)
        // In modify mode buy, sell and short-sell all use modifiedUpperQty, not the fresh quantity
        // response.
        maxBuy = if (tradeConfig?.isModify() == true) {
            modifyRange?.modifiedUpperQty ?: 0.0
        } else maxBuy
        val unit = mBinding().vcz.unit
        val maxQty = intArrayOf(1, 2, 3, 4)
        mBinding().sun.run {
            vcz.forEachIndexed { index, view ->
                if (view is TextView) {
                    // Each button shows the quantity split by 1, 2, 3 or 4, truncated to a whole
                    // number of units. For example, maxBuy 1000 and unit 100 at index 2 gives 1000
                    // / 3 / 100 = 3.33, which becomes 3 × 100 = 300. The index counts every child,
                    // so a group with more than four children would run past maxQty.
                    val qty = maxBuy / maxQty[index] / unit
                    view.text = (qty.toInt() * unit).format(decimalPlaces())
                }
            }
            vuq.forEachIndexed { index, view ->
                if (view is TextView) {
                    val qty = maxSell / maxQty[index] / unit
                    view.text = (qty.toInt() * unit).format(decimalPlaces())
                }
            }
            uay.forEachIndexed { index, view ->
                if (view is TextView) {
                    val qty = maxShortSell / maxQty[index] / unit
                    view.text = (qty.toInt() * unit).format(decimalPlaces())
                }
            }
        }
        val yug: IncludeTradeMaxInfoBinding = mBinding().yug
        // Until a quantity response arrives, every figure shows "--".
        if (quantityResponse == null) {
            yug.cdo.text ="--"
            yug.rbc.text="--"
            yug.yay.text="--"
            yug.sun.text="--"
            yug.vng.text="--"
            yug.yrj.text="--"
        } else {
            // Decimal places are 8 for crypto, 4 when fractional shares are allowed, and 0
            // otherwise.
            val supportDecimal = if (stock().isCryptosCoin) 8 else {
                if (tradeInfo?.isSupportAllowFractionalShares == true) 4 else 0
            }
            // The max-buy figure is shown only once a positive request price exists.
            yug.cdo.text = if ((quantityResponse?.requestPrice ?: 0.0) > 0.0) maxBuy.format(supportDecimal) else "--"
            // "--" appears when maxSellQty is missing or negative. Odd-lot orders show
            // getMaxSellQtyUnits() instead.
            yug.rbc.text = if ((quantityResponse?.maxSellQty ?: -1.0) >= 0.0) {
                if (entrustInfo?.isOddLot() == true) (getMaxSellQtyUnits() ?: 0.0).format(supportDecimal)
                else quantityResponse!!.maxSellQty.format(supportDecimal)
            } else "--"
            yug.yay.text = if ((quantityResponse?.purchasePower ?: -1.0) >= 0.0) {
                quantityResponse!!.purchasePower.formatAmount(2)
            } else "--"
            // With an empty quantity field and actionType2 2, the field is prefilled from the
            // displayed max-sell text. Outside odd-lot orders the value is rounded down to the
            // step size, so 1234 with step 100 becomes 1200. A zero result leaves the field empty.
            if ((mBinding().vcz.text.isEmpty()) && actionType2 ==2) {
                if (!mBinding().ytq.isChecked || entrustInfo?.getKey() == "AMO") {
                    var nQty = yug.rbc.text.toString().parseDoubleOrNull() ?: 0.0
                    if (entrustInfo?.isOddLot() != true) {
                        val stepSize  = getStepSize()
                        nQty = (nQty / stepSize).toInt() * stepSize
                    }
                    if (nQty != 0.0) {
                        mBinding().vcz.setCount(nQty)
                    }
                }
            }

            yug.sun.text = Utils.addCommaForNumStr(supportDecimal, quantityResponse!!.shortSellQty ?: 0.0)
            yug.vng.text = Utils.addCommaForNumStr(quantityResponse!!.shortPurchasePower ?: 0.0)
            // This copies yay, so it must stay after yay is set.
            yug.yrj.text = yug.yay.text
        }

        // The simple fragment picks visibility by order side. Other fragments pick it by
        // actionType2, and any value outside 0 to 2 leaves it unchanged.
        if (this is TradeOrderSimpleFragment) {
            when (orderSide) {
                "B" -> {
                    mBinding().sun.cdo.setGone()
                    mBinding().sun.sci.setInvisible()
                    mBinding().sun.mk.setInvisible()
                }

                "S" -> {
                    mBinding().sun.cdo.setInvisible()
                    val shortFractionEnabled = tradeConfig?.orderInfo()?.isShortClose() == true
                    if (shortFractionEnabled && isShowCloseQty)
                        mBinding().sun.sci.setInvisible() else mBinding().sun.sci.setVisible(
                        userInfo().currentIsUSShortAccount()
                    )
                    mBinding().sun.mk.setVisible(!isShort)
                }
            }
        } else {
            when (actionType2) {
                0 -> {
                    if (tradeConfig?.isModify() == true) {
                        // The side comes from the order info, falling back to the pending order.
                        val tradeSide = tradeConfig?.orderInfo()?.side() ?: tradeConfig?.pendingOrder()?.side()
                        mBinding().sun.cdo.setVisible(tradeSide != "B")
                        if (tradeSide == "S") {
                            if (isShort && isShowCloseQty) {
                                mBinding().sun.sci.setInvisible()
                                mBinding().sun.mk.setGone()
                            } else {
                                mBinding().sun.sci.setVisible(
                                    userInfo().currentIsUSShortAccount()
                                )
                                mBinding().sun.mk.setInvisible()
                            }
                        } else {
                            mBinding().sun.sci.setInvisible()
                            mBinding().sun.mk.setInvisible()
                        }
                    } else {
                        mBinding().sun.cdo.setGone()
                        mBinding().sun.sci.setVisible(userInfo().currentIsUSShortAccount())
                        if (isShort) {
                            mBinding().sun.mk.setGone()
                        } else mBinding().sun.mk.setInvisible()
                    }
                }

                1, 2 -> {
                    mBinding().sun.cdo.setVisible(
                        actionType2 != 1
                    )
                    mBinding().sun.sci.setVisible(
                        actionType2 != 2 || userInfo().currentIsUSShortAccount()
                    )
                    if (isShort) {
                        mBinding().sun.mk.setVisible(
                            actionType2 != 2
                        )
                    } else {
                        mBinding().sun.mk.setInvisible()
                    }
                }

                else -> {}
            }
        }
        // The order of this array sets the order in the grid. vjv and ose go to row 2, the rest to
        // row 1.
        val viewGroups = arrayOf<ViewGroup>(
            yug.suk, yug.vcz, yug.uay, yug.vuq,
            yug.vjv, yug.ose
        )
        when (actionType2) {
            0 -> {
                yug.suk.setGone()
                yug.vuq.setVisible(userInfo().currentIsUSShortAccount())
                yug.vcz.setVisible(userInfo().currentIsUSShortAccount() || dailyMarginEnabled)
                yug.uay.setVisible(!isShort)
                yug.vjv.setVisible(!isShort)
                yug.ose.setVisible(!dailyMarginEnabled)
            }
            1 -> {
                yug.suk.setGone()
                yug.vuq.setInvisible()
                yug.vcz.setVisible(userInfo().currentIsUSShortAccount() || dailyMarginEnabled)
                yug.uay.setInvisible()
                yug.vjv.setInvisible()
                yug.ose.setVisible(!dailyMarginEnabled)
            }
            2 -> {
                yug.suk.setInvisible()
                yug.vuq.setVisible(userInfo().currentIsUSShortAccount())
                yug.vcz.setInvisible()
                yug.uay.setVisible(!isShort)
                yug.vjv.setVisible(!isShort)
                yug.ose.setInvisible()
            }
        }
        // Rebuild the grid from the groups that are visible
        yug.root.removeAllViews()
        viewGroups.forEachIndexed { index, it ->
            if (it.visibility == View.VISIBLE) {
                val row = if (it == yug.vjv || it == yug.ose) 2 else 1
                yug.root.addToGrid(it, row)
            }
        }
    }
    /**
     * 日内交易开关是否打开
     */


    /** 买入 卖出 按钮状态  */
    private var entrustInfo: OrderType.Item? = null
    /**
     * The tab index equals a fragment's position in this list, so lookups go through indexOf
     * rather than fixed numbers.
     */
    protected lateinit var appBar: AppBarLayout

    override fun onTabChanged(position: Int) {
        resetForm()
        // Tab syncing and the emitter notice run only when neither FUCHANG nor FUCHANG_HS has
        // appType 63.
        if (Organization.FUCHANG.appType != 63 && Organization.FUCHANG_HS.appType != 63) {
            if (position == 2) {
                val index =
                    stallFragments.indexOf(mTodayOrderFragment)
                // indexOf gives -1 when that fragment is not among the stall tabs; then neither
                // the tab nor the data changes.
                if (index != -1) {
                    tabLayout.currentTab = index
                    mTodayOrderFragment.refreshData()
                }
            }
            if (position == 3) {
                val index =
                    stallFragments.indexOf(mConditionOrderFragment)
                if (index != -1) {
                    tabLayout.currentTab = index
                    mConditionOrderFragment.refreshData()
                }
            }
            if (position == 4) {
                val index =
                    stallFragments.indexOf(mSmartOrderFragment)
                if (index != -1) {
                    tabLayout.currentTab = index
                    mSmartOrderFragment.refreshData()
                }
            }
            // Each tab change emits 1 when an emitter is attached.
            if (emitter != null) {
                emitter!!.onNext(1)
            }
        }
    }

    private var emitter: ObservableEmitter<Int>? = null
    private lateinit var mTodayOrderFragment: TodayOrderContainerFragment
    private lateinit var mConditionOrderFragment: ConditionOrderFragment
    open fun refreshOrderPanel() {
        if ("usoption".equals(stock.market, true)) {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, false)
        } else {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, true)
        }
        val sbType = currencyHelper.getStockCode(stock)
        // A code X shows as "(X)".
        binding.tvUnitHint.text = String.format("(%s)", sbType)
        binding.unitsUpper.tvUnitLeft.text = sbType
        binding.unitsUpper.tvUnitMiddle.text = sbType
        binding.unitsUpper.tvUnitRight.text = sbType
        binding.unitsLower.tvUnitStart.text = sbType
        binding.unitsLower.tvUnitCenter.text = sbType
        binding.unitsLower.tvUnitEnd.text = sbType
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
        // US is checked after HK, so the US side wins if both hold; a missing side falls back to
        // "B". Other markets keep the previous side.
        if (tradeConfig?.isHkTrade() == true || tradeConfig?.isUsTrade() == true) {
            // 港股下单面板买卖初始化时判别
            if (tradeConfig?.isHkTrade() == true) {
                orderSide = tradeConfig?.hkTradeInfo()?.hkEntrustSide() ?: "B"
            }
            // 美股下单面板买卖初始化时判断
            if (tradeConfig?.isUsTrade() == true) {
                orderSide = tradeConfig?.usTradeInfo()?.usEntrustSide() ?: "B"
            }
        }
        // Must follow the side resolution above so the panel shows the final side.
        setEntrustSide(orderSide)
        updateQuantityFields()
        hideLoading()
        // && binds tighter than ||, so this runs for daily margin, or for a US stock with night
        // trading enabled; in the latter case the margin rows stay hidden.
        if (dailyMarginEnabled || stock.isUSStock && FeatureChecker.isEnabled(Feature.ORDER_NIGHTTRADING_US)) {
            currencyHelper.onStockSelected(stock)
            binding.trDailyMarginRatio.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
            binding.layoutDailyMarginAmount.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
        }
    }

    /** 港股灰股，且已有行情 */
    protected val isAllowFractional: Boolean
        get() {
            // True only for an HK stock with a loaded quote and the grey flag set.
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
        if ("hk" != tradeConfig?.market()) {
            return false
        }
        val price = binding.priceInput.text
        // The price input text must be non-null here, or !! throws.
        return TradeDialogs.instance.shouldShowBestPriceTip(entrustSide, price!!, quoteInfo)
    }

    protected val currencyHelper: OrderTradeView
        protected get() {
            val activity: FragmentActivity = requireActivity()
            // Throws if the fragment is detached, the host is not a TradeOrderActivity, or it
            // returns no view.
            return (activity as? TradeOrderActivity)?.getOrderTradeView()!!
        }


    // 内部状态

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
    private var actionType2 = 0
    private val marketHolder: Lazy<MarketViewHolder>
    private val inputHelper: Lazy<TradeInputFormHelper>
    private val confirmHelper: Lazy<TradeConfirmHelper>

    protected lateinit var toolbarLayout: CollapsingToolbarLayout


    private var lazyQuoteView: KeyboardBmpQuoteView? = null

    private val tabList: MutableList<Fragment> = ArrayList()
    private val tabTitles: MutableList<String> = ArrayList()
    private val orderViewModel by lazy { OrderTypePopup() }
    /**
     * Created on first use, so the presenter holds this fragment only once something needs it.
     */
    protected val currencyHelper: TradeOrderPresenter by lazy { TradeOrderPresenter(this) }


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

    /**
     * 下单基础类
     */



    /**
     * 最大可买，最大可卖
     */


    /**
     * Fetched from SingleManager on every access and never cached in this fragment.
     */
    protected val userInfo: UserInfo
        get() = SingleManager.getUserInfo()

    /**
     * 修改订单
     */

    abstract fun initContent()

    override fun onRefresh() {
        refreshOrderState()
    }

    // 买入：先校验，再以 "B" 方向提交
    protected fun onBuyClick() {
        runWithTradeCheck {
            submitOrder("B") { refreshMaxQuantity() }
        }
    }

    /**
     * 数量加载完成加载
     */
    override fun onQuantityLoaded(quantityResponse: TradeQuantityResponse?) {
        // A null response keeps the previously cached quantities instead of clearing them.
        quantityResponse?.let {
            this.quantityResponse = it
        }
        // Runs whenever a response has ever been cached, so a later null still redraws from the
        // old value.
        if (this.quantityResponse!=null) {
            refreshMaxQuantity()
        }
    }

    protected fun bindKeyboard(view: View) {
        viewModel.bindView(view, getStock())
    }

    override fun onError() {
        updateSubmitButtons()
    }


    override fun onModifyRangeLoaded(it: ModifyRangeResponse) {
        TradeEventDispatcher.notifyModifyRangeLoaded(this, it)
        // Stored before the three refresh calls so they run against the new range; dispatched
        // listeners are notified before it is stored.
        this.modifyRange = it
        refreshMaxQuantity()
        updateModifyInfo()
        refreshTradeMode()
    }


}
