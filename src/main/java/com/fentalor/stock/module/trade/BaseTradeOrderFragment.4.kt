package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import textutil.StringUtils
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest
import com.fentalor.stock.module.trade.hold.HoldRecordFragment
import com.fentalor.stock.module.trade.hold.model.AssetsModel
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.OrderTypeSelector
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.SmartOrderPriceTypePopupWindow
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.utils.goneIt
import com.fentalor.stock.utils.showIt
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.views.TradeInputViewV3
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.core.ObservableEmitter
import formatter.QuoteFormatter
import trade.order.dialog.TradeDialogs
import trade.order.dialog.PriceTextFormatter
import feature.FeatureChecker
import tradeconfig.TradeConfig
import com.fentalor.stock.utils.TradeConfigManager

/*
 * Base fragment of the trade order screens: it sets up the tab pages below the
 * order form and the pre/after-hours row of the order footer.
 */
abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(),
    TradeOrderListener, OrderHostView {


    companion object {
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
    }

    private var tradeConfig: TradeConfig? = null
    private var quoteInfo: QuoteInfo? = null
    protected lateinit var binding: IncludeTradeOrderBinding
    private var emitter: ObservableEmitter<Any>? = null
    private lateinit var holdRecordFragment: HoldRecordFragment
    private lateinit var smartOrderFragment: SmartOrderFragment
    private var entrustInfo: PriceTypeSelector.OrderType? = null
    private lateinit var todayOrderFragment: TodayOrderContainerFragment
    protected lateinit var appBarLayout: AppBarLayout
    private lateinit var conditionOrderFragment: ConditionOrderFragment
    private lateinit var stallFragment: StallFragment

    private val items: MutableList<String> = ArrayList()
    private val stallFragments: MutableList<Fragment> = ArrayList()

    // 盘前盘后选择：-1 不显示，0 不允许，1 允许
    private var selectedIndex = -1

    /**
     * Created on first access, so the selector is only built once the form needs it.
     */
    private val confirmHelper = lazy { OrderTypeSelector(this) }

    private val inputHelper = lazy { InputHelper(this) }

    private val fractionalEnabled: Boolean = false

    private var expireDate: String? = null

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
}
