package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.TradeInputViewV3
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.keyboard.Keyboard
import com.fentalor.stock.views.keyboard.KeyboardController
import com.fentalor.stock.views.keyboard.KeyboardView
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import config.TradeConfig
import kotlin.math.abs
import trade.order.dialog.PriceTextFormatter
import quote.QuoteHelper
import trade.order.dialog.TradeDialogs

abstract class BaseTradeOrderFragment<B : ViewBinding> : BaseBindFragment<B>, TradeOrderListener, OrderHostView {

    companion object {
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
    }

    private val lazyPriceMenu: Lazy<OrderTypePopup>
    private val keyboardHelper: Lazy<PriceTypeSelector>
    private val hidePosition: Boolean

    private var tradeConfig: TradeConfig? = null
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    private var quoteInfo: QuoteInfo? = null
    private var modifyRange: ModifyRangeResponse? = null
    protected lateinit var binding: IncludeTradeOrderBinding
    private var entrustInfo: OrderTypePopup.OrderType? = null
    protected lateinit var scrollView: NestedScrollView
    private var tradeInfo: StockTradeInfo? = null
    protected lateinit var tabLayout: YxSlidingTabLayout
    protected lateinit var appBarLayout: AppBarLayout
    private var stallFragment: StallFragment? = null
    private var actionType2: Int = 0
    private var icebergConfig: InputHelper.TradeLimitState? = null
    private var quantityResponse: TradeQuantityResponse? = null
    private var selectedIndex: Int = -1
    private var entrustPriceType: StallConditionPopup.ConditionItem = StallConditionPopup.ConditionItem.createByCode("")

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

}
