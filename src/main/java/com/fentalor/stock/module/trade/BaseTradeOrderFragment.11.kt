package com.fentalor.stock.module.trade

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.forEachIndexed
import androidx.viewbinding.ViewBinding
import cdz.parseDoubleOrNull
import com.fentalor.stock.R
import com.fentalor.stock.databinding.IncludeTradeMaxInfoBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.utils.addToGrid
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setInvisible
import com.fentalor.stock.utils.setVisible
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.Utils
import trade.order.dialog.format
import trade.order.dialog.formatAmount
import vyg.TradeConfig
import kotlin.math.abs
import kotlin.math.max

abstract class BaseTradeOrderFragment<T: ViewBinding> : BaseBindFragment<T>(), TradeOrderListener,
    OrderHostView {

    private var tradeInfo: StockTradeInfo? = null

    private var entrustInfo: OrderTypePopup.OrderType? = null
    private var tradeConfig: TradeConfig? = null

    private var orderSide: String = "B"
    private var dailyMarginEnabled: Boolean = false
    private var quantityResponse: TradeQuantityResponse? = null
    private var modifyRange: ModifyRangeResponse? = null

    private var actionType2: Int = 0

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
}
