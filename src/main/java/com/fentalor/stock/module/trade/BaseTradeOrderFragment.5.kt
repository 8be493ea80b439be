package com.fentalor.stock.module.trade

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResUtils as ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import java.math.BigDecimal
import formatter.QuoteFormatter
import tradeconfig.TradeConfig
import tradeutil.OrderDialogs
import trade.order.dialog.PriceTextFormatter
import tradeutil.QuoteUtils

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener, OrderHostView {

    companion object {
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
    }

    private var tradeConfig: TradeConfig? = null
    private var accountState: PriceTypeSelector.PriceTypeItem? = null
    private var quoteInfo: QuoteInfo? = null
    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var tradeInfo: StockTradeInfo? = null
    protected lateinit var tabLayout: YxSlidingTabLayout
    private var keyboardQuoteView: KeyboardBmpQuoteView? = null
    protected lateinit var appBarLayout: AppBarLayout
    private var conditionOrderFragment: ConditionOrderFragment? = null
    private var quantityResponse: TradeQuantityResponse? = null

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
}
