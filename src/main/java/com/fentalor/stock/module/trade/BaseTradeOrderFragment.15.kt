package com.fentalor.stock.module.trade

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.StallFragment
import com.fentalor.stock.module.trade.order.TradeEventDispatcher
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.quote.domainmodel.model.Stock
import config.TradeConfig

/**
 * 下单基础类
 */
abstract class BaseTradeOrderFragment<T: ViewBinding> : BaseBindFragment<T>(),
    TradeOrderListener, OrderHostView {

    protected lateinit var scrollView: NestedScrollView

    private var keyboardQuoteView: KeyboardBmpQuoteView? = null

    private var stallFragment: StallFragment? = null
    /**
     * 最大可买，最大可卖
     */
    private var quantityResponse: TradeQuantityResponse? = null


    /**
     * Fetched from SingleManager on every access and never cached in this fragment.
     */
    protected val userInfo: UserInfo
        get() = SingleManager.getUserInfo()

    /**
     * 修改订单
     */
    private var modifyRange: ModifyRangeResponse? = null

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

    companion object {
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

}
