package com.fentalor.stock.module.trade

import android.view.View
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import callback.CommentSelection
import callback.InvokeCallback
import callback.ResultCallback
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.OrderTypePopup.OrderType
import com.fentalor.stock.module.trade.views.PriceTypeSelector.PriceTypeItem
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.StallConditionPopup.ConditionItem
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.ExpiryDatePopup.ExpiryOption
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.formatDouble
import format.formatDoubleDigits
import format.getValue
import format.toPriceText
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import java.math.BigDecimal
import java.math.RoundingMode
import tradeconfig.TradeConfig
import kotlin.Lazy
import kotlin.math.max

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), OrderHostView, TradeOrderListener {

    private var stallFragment: StallFragment? = null

    private var dailyMarginEnabled: Boolean = false

    private var quoteInfo: QuoteInfo? = null

    private var tradeInfo: StockTradeInfo? = null

    private var tradeConfig: TradeConfig? = null

    private var detailBinding: ExpiryOption? = null

    private lateinit var marketHolder: Lazy<ExpiryDatePopup>

    private lateinit var lazyPriceMenu: Lazy<OrderTypePopup>

    protected lateinit var binding: IncludeTradeOrderBinding

    private var entrustInfo: OrderType? = null

    private var expireDate: String? = null

    private var actionType2: Int = 0

    private var entrustPriceType = StallConditionPopup.ConditionItem.createByCode("")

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
}
