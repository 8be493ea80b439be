package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.InputHelper
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.PriceTypeSelector
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.views.TradeInputViewV3
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import trade.order.dialog.formatNumber
import vyg.TradeConfig

abstract class BaseTradeOrderFragment<T : ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {

    private var actionType = 0

    protected lateinit var binding: IncludeTradeOrderBinding
    private var tradeConfig: TradeConfig? = null
    private val stallFragments = mutableListOf<Fragment>()
    protected lateinit var appBarLayout: AppBarLayout
    private var orderSide = "B"
    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var mStockListener: InputHelper.TradeLimitState? = null
    private var holdInfo: PriceTypeSelector.AccountState? = null
    private var modifyRange: ModifyRangeResponse? = null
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

    companion object {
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
    }

}
