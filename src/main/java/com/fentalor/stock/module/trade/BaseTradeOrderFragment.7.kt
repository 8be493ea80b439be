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
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.gone
import com.fentalor.stock.utils.setVerticalOffset
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.visible
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import io.reactivex.rxjava3.core.ObservableEmitter
import java.math.BigDecimal
import tradeconfig.TradeConfig
import tradeflow.QuotePrices
import trade.order.dialog.TradeDialogs

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), OrderHostView, TradeOrderListener {

    companion object {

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

    private var detailBinding: ExpiryDatePopup.ExpiryOption? = null

    private val helperLazy: Lazy<StallConditionPopup>

    private var entrustInfo: OrderTypePopup.OrderType? = null

    private var quoteInfo: QuoteInfo? = null

    private var actionType2: Int = 0

    private var quantityResponse: TradeQuantityResponse? = null

    private var tradeInfo: StockTradeInfo? = null

    private var accountState: PriceTypeSelector.PriceTypeItem? = null

    private var orderSide = "B"

    private var emitter: ObservableEmitter<Any>? = null

    private var smartOrderFragment: SmartOrderFragment? = null

    private var todayOrderFragment: TodayOrderContainerFragment? = null

    private var conditionOrderFragment: ConditionOrderFragment? = null

    private val stallFragments = mutableListOf<Any>()

    protected lateinit var appBarLayout: AppBarLayout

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

    private var selectedIndex = -1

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
}
