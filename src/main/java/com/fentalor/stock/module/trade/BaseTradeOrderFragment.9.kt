package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import ext.buySidePrice
import ext.lastPrice
import ext.sellSidePrice
import ext.toFixedText
import ext.toPriceText
import tradeconfig.TradeConfig
import java.math.BigDecimal
import java.util.ArrayList
import kotlin.math.abs

// Order submission and its checks in the trade order base fragment:
// building the entrust request, the 24-level price check, the over-price and count tips,
// and the order type and validity handling. Members used here but declared in other parts:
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
abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {
    private var quoteInfo: QuoteInfo? = null
    private var tradeInfo: StockTradeInfo? = null
    protected lateinit var binding: IncludeTradeOrderBinding
    protected lateinit var tabLayout: YxSlidingTabLayout
    private val items = ArrayList<Any>()
    private var selectedIndex = -1
    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var detailBinding: ExpiryDatePopup.ExpiryOption? = null
    private var expireDate: String? = null
    private var keyboardPriceTypeView: KeyboardPriceTypeView? = null
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    private var icebergConfig: InputHelper.TradeLimitState? = null
    private val hidePosition = false
    private var tradeConfig: TradeConfig? = null
    private lateinit var confirmHelper: Lazy<*>
    private var quantityResponse: TradeQuantityResponse? = null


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


    companion object {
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

    }
}
