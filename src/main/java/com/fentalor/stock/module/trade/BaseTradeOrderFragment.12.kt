package com.fentalor.stock.module.trade

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.order.ConditionOrderFragment
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.TodayOrderContainerFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.order.OrderTradeView
import com.fentalor.stock.module.trade.views.OrderType
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.core.ObservableEmitter
import java.util.ArrayList
import feature.FeatureChecker
import orderconfig.TradeConfig
import trade.order.dialog.TradeDialogs

abstract class BaseTradeOrderFragment<T : ViewBinding?> : BaseBindFragment<T>(), TradeOrderListener, OrderHostView {
    /**
     * 日内交易开关是否打开
     */
    private var dailyMarginEnabled = false

    protected lateinit var binding: IncludeTradeOrderBinding

    /** 买入 卖出 按钮状态  */
    private var orderSide: String = "B"
    private var quoteInfo: QuoteInfo? = null
    private var tradeConfig: TradeConfig? = null
    private var entrustInfo: OrderType.Item? = null
    private var modifyRange: ModifyRangeResponse? = null
    /**
     * The tab index equals a fragment's position in this list, so lookups go through indexOf
     * rather than fixed numbers.
     */
    private val stallFragments: MutableList<Fragment> = ArrayList()
    protected lateinit var appBar: AppBarLayout

    override fun onTabChanged(position: Int) {
        resetForm()
        // Tab syncing and the emitter notice run only when neither FUCHANG nor FUCHANG_HS has
        // appType 63.
        if (Organization.FUCHANG.appType != 63 && Organization.FUCHANG_HS.appType != 63) {
            if (position == 2) {
                val index =
                    stallFragments.indexOf(mTodayOrderFragment)
                // indexOf gives -1 when that fragment is not among the stall tabs; then neither
                // the tab nor the data changes.
                if (index != -1) {
                    tabLayout.currentTab = index
                    mTodayOrderFragment.refreshData()
                }
            }
            if (position == 3) {
                val index =
                    stallFragments.indexOf(mConditionOrderFragment)
                if (index != -1) {
                    tabLayout.currentTab = index
                    mConditionOrderFragment.refreshData()
                }
            }
            if (position == 4) {
                val index =
                    stallFragments.indexOf(mSmartOrderFragment)
                if (index != -1) {
                    tabLayout.currentTab = index
                    mSmartOrderFragment.refreshData()
                }
            }
            // Each tab change emits 1 when an emitter is attached.
            if (emitter != null) {
                emitter!!.onNext(1)
            }
        }
    }

    protected lateinit var viewPager: ViewPager
    protected lateinit var tabLayout: YxSlidingTabLayout
    private var emitter: ObservableEmitter<Int>? = null
    private lateinit var mTodayOrderFragment: TodayOrderContainerFragment
    private lateinit var mConditionOrderFragment: ConditionOrderFragment
    private lateinit var mSmartOrderFragment: SmartOrderFragment
    open fun refreshOrderPanel() {
        if ("usoption".equals(stock.market, true)) {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, false)
        } else {
            ViewVisibilityUtils.setVisible(binding.tvUsOptionQuantityTip, true)
        }
        val sbType = currencyHelper.getStockCode(stock)
        // A code X shows as "(X)".
        binding.tvUnitHint.text = String.format("(%s)", sbType)
        binding.unitsUpper.tvUnitLeft.text = sbType
        binding.unitsUpper.tvUnitMiddle.text = sbType
        binding.unitsUpper.tvUnitRight.text = sbType
        binding.unitsLower.tvUnitStart.text = sbType
        binding.unitsLower.tvUnitCenter.text = sbType
        binding.unitsLower.tvUnitEnd.text = sbType
        updateTitle()
        updateButtonLabels()
        refreshPriceField()
        ensureHoldInfo()
        refreshHints()
        updateCountInput()
        refreshPriceInput()
        refreshAfterResult()
        refreshTradeMode()
        updatePreAfterVisibility()
        refreshMaxQuantity()
        updateModifyInfo()
        // US is checked after HK, so the US side wins if both hold; a missing side falls back to
        // "B". Other markets keep the previous side.
        if (tradeConfig?.isHkTrade() == true || tradeConfig?.isUsTrade() == true) {
            // 港股下单面板买卖初始化时判别
            if (tradeConfig?.isHkTrade() == true) {
                orderSide = tradeConfig?.hkTradeInfo()?.hkEntrustSide() ?: "B"
            }
            // 美股下单面板买卖初始化时判断
            if (tradeConfig?.isUsTrade() == true) {
                orderSide = tradeConfig?.usTradeInfo()?.usEntrustSide() ?: "B"
            }
        }
        // Must follow the side resolution above so the panel shows the final side.
        setEntrustSide(orderSide)
        updateQuantityFields()
        hideLoading()
        // && binds tighter than ||, so this runs for daily margin, or for a US stock with night
        // trading enabled; in the latter case the margin rows stay hidden.
        if (dailyMarginEnabled || stock.isUSStock && FeatureChecker.isEnabled(Feature.ORDER_NIGHTTRADING_US)) {
            currencyHelper.onStockSelected(stock)
            binding.trDailyMarginRatio.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
            binding.layoutDailyMarginAmount.visibility = if (dailyMarginEnabled) View.VISIBLE else View.GONE
        }
    }

    /** 港股灰股，且已有行情 */
    protected val isAllowFractional: Boolean
        get() {
            // True only for an HK stock with a loaded quote and the grey flag set.
            if (!"hk".equals(stock.market, true)) {
                return false
            }
            if (quoteInfo == null) {
                return false
            }
            return stock.isGrey_flag
        }

    /** 港股时，按委托方向和输入价格判断 */
    protected fun validateHkEntrustPrice(entrustSide: String): Boolean {
        //港股市场
        if ("hk" != tradeConfig?.market()) {
            return false
        }
        val price = binding.priceInput.text
        // The price input text must be non-null here, or !! throws.
        return TradeDialogs.instance.shouldShowBestPriceTip(entrustSide, price!!, quoteInfo)
    }

    protected val currencyHelper: OrderTradeView
        protected get() {
            val activity: FragmentActivity = requireActivity()
            // Throws if the fragment is detached, the host is not a TradeOrderActivity, or it
            // returns no view.
            return (activity as? TradeOrderActivity)?.getOrderTradeView()!!
        }
}
