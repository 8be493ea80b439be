package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.KeyboardPriceTypeView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.gone
import com.fentalor.stock.utils.goneIf
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureChecker
import trading.TradeConfig
import trade.order.dialog.TradeDialogs
import tradeutil.formatNumber
import tradeutil.formatPrice
import tradeutil.latestPrice

/**
 * @description 下单基类-各订单类型页面的父类
 */
abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {

    protected var tradeConfig: TradeConfig? = null

    private var accountState: PriceTypeSelector.PriceTypeItem? = null

    protected var quoteInfo: QuoteInfo? = null

    protected lateinit var tradeOrderBinding: IncludeTradeOrderBinding

    private var dailyMarginEnabled = false

    private var keyboardPriceTypeView: KeyboardPriceTypeView? = null

    private var entrustInfo: OrderTypePopup.OrderType? = null

    protected lateinit var collapsingToolbar: CollapsingToolbarLayout

    protected lateinit var scrollLayout: NestedScrollView

    private var tradeInfo: StockTradeInfo? = null

    protected lateinit var tabLayout: YxSlidingTabLayout

    protected lateinit var mStock: Stock

    private lateinit var mStallFragment: StallFragment

    protected var actionType = 0

    private var quantityResponse: TradeQuantityResponse? = null

    private val stallFragments: MutableList<StallFragment?> = ArrayList()

    private var orderSide = "B"

    // 选中价格类型："5" 最新价，"1" 买一，"3" 卖一
    private var entrustPriceType: StallConditionPopup.ConditionItem =
        StallConditionPopup.ConditionItem.fromType("")

    private val fractionalEnabled = false

    companion object {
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
    }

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
}
