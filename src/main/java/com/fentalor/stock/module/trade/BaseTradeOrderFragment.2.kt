package com.fentalor.stock.module.trade

import android.content.Intent
import android.text.TextUtils
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.IncludeTradeOrderBinding
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.order.SmartOrderFragment
import com.fentalor.stock.module.trade.order.TradeOrderListener
import com.fentalor.stock.module.trade.order.OrderHostView
import com.fentalor.stock.module.trade.views.ExpiryDatePopup
import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.KeyboardHelper
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.StallConditionPopup
import com.fentalor.stock.module.trade.views.TradeTypePopup
import com.fentalor.stock.module.user.AccountSafeActivity
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.DateUtil
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import orderdialog.OrderDialogHelper
import tradeconfig.TradeConfig
import tradeevent.ConditionCountEvent
import tradeevent.HoldCountEvent
import tradeevent.OrderCountEvent
import tradeevent.SmartCountEvent
import java.util.Date

abstract class BaseTradeOrderFragment<T : ViewBinding>() : BaseBindFragment<T>(), TradeOrderListener, OrderHostView {
    protected lateinit var appBarLayout: AppBarLayout
    protected lateinit var binding: IncludeTradeOrderBinding

    private val tipHelper: Lazy<KeyboardHelper> = lazy { KeyboardHelper() }

    private var accountState: TradeTypePopup.TradeType? = null
    private var tradeConfig: TradeConfig? = null
    private var entrustInfo: OrderTypePopup.OrderType? = null

    private var entrustPriceType: StallConditionPopup.ConditionItem = StallConditionPopup.ConditionItem.createByCode("")

    private val viewModel: KeyboardHelper
        get() = tipHelper.value

    private var keyboardQuoteView: KeyboardBmpQuoteView? = null

    private var dailyMarginEnabled: Boolean = false
    private var quoteInfo: QuoteInfo? = null
    private var modifyRange: ModifyRangeResponse? = null
    private var expireDate: String? = null
    protected lateinit var tabLayout: YxSlidingTabLayout
    private lateinit var mSmartOrderFragment: SmartOrderFragment

    // True when the entered price reaches the upper percentage of the reference price,
    // or, if a lower percentage is given, falls to or below it.
    private fun isPriceWithinRange(quoteValue: Int, isSell: Int?): Boolean {
        // The quote is required even when the reference price comes from an input field.
        val quote = quoteInfo ?: return false

        val inputText = binding.uay.text
        if (TextUtils.isEmpty(inputText)) return false
        // Text that is not empty must also be numeric, or this throws.
        val amount = inputText.toDouble()

        // Two-way and condition orders take the reference from their own input fields. Unparseable
        // text gives 0.0, so every non-negative amount then meets the upper check.
        val refPrice = if (entrustInfo?.isTwoWayOrder == true) {
            binding.sci.text.toDoubleOrNull() ?: 0.0
        } else if (entrustInfo?.isConditionOrder == true) {
            binding.yrj.text.toDoubleOrNull() ?: 0.0
        } else when {
            quote.isSimpleQuoteHours -> quote.simple_quote.now
            quote.quote_data != null -> quote.quote_data.now
            else -> return false
        }

        return if (isSell != null) {
            // With a lower percentage, both ends count: refPrice 10.0, quoteValue 110 and isSell
            // 90 give true for amounts of 11.0 or more, or 9.0 or less.
            amount >= quoteValue / 100.0 * refPrice || (amount <= refPrice * (isSell / 100.0))
        } else {
            amount >= refPrice * (quoteValue / 100.0)
        }
    }

    private fun refreshHints() {
        if (entrustInfo?.isSmartOrder == true) {
            binding.oia.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            binding.oia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tip_normal, 0)
        }
        // When the options are not updated, the expiry and its date are left as they were.
        if (!getValidityViewModel().updateOptions(stock4.market, entrustInfo, isAllowFractional, dailyMarginEnabled, userInfo.currentIsUSShortAccount())) {
            return
        }

        val config = tradeConfig
        // A saved expire value overrides the per-market default.
        val resolved = if (config != null && config.hasExpireValue()) {
            ExpiryDatePopup.ExpiryOption.of(config.expireValue)
        } else {
            ExpiryDatePopup.defaultExpiry(stock4.market, entrustInfo, isAllowFractional)
        }

        val tomorrow = DateUtil.plusDate(1, Date())
        if (config != null && config.hasExpireValue()) {
            // A saved value without text still shows tomorrow's date.
            expireDate = config.expireText ?: DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.er.setText(expireDate)
        } else {
            expireDate = DateUtil.formatDate(tomorrow, "yyyy-MM-dd")
            binding.er.setText(expireDate)
        }
        applyValidity(resolved)

        // Crypto or daily-margin orders hide this row, and nothing here shows it again.
        if (stock4.isCryptosCoin || dailyMarginEnabled) {
            ViewVisibilityUtils.gone(binding.rvo)
        }
    }

    private fun resetAfterSubmit() {
        // Runs only when the config carries an expire value.
        if (tradeConfig?.hasExpireValue() != true) return

        modifyRange = null
        // Compete and market orders take the quote's default price rather than the typed one.
        val priceStr = if (entrustInfo?.isCompeteOrMarket == true) {
            quoteInfo?.let { OrderDialogHelper.getDefaultPrice(it) }?.toString()
        } else binding.uay.text
        // A missing or zero price cancels instead of submitting.
        if (priceStr.isNullOrEmpty()) {
            currencyHelper.onCancelled()
            return
        }

        val tradePrice = priceStr.toDouble()
        if (tradePrice == 0.0) {
            currencyHelper.onCancelled()
            return
        }

        // The quantity code is preferred, and the detail text is the fallback.
        val validity = tradeConfig?.quantityConfig?.code ?: tradeConfig?.detailConfig?.text
        currencyHelper.submitEntrust(
            stock4, validity, binding.vcz.unit.toLong(), tradePrice, false
        )
    }

    private fun bindOrderInfo(info: TradeTypePopup.TradeType?) {
        // A null selection keeps the current account state and skips every refresh.
        if (info == null) return
        accountState = info
        binding.een.setText(accountState?.title)
        refreshPriceInput()
        updateAmountDisplay()
        resetForm()
        updateQuantityFields()
        updateFooterState()
        // Runs after the form and quantity refreshes.
        refreshHints()
    }

    private fun registerEventListeners() {
        subscribeEvent(HoldCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mHoldRecordFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.hold)
            } else getString(R.string.hold_amount, event.count)
            // Emits only when the title actually changes, which avoids redundant tab redraws. With
            // a null emitter the title is stored but nothing is signalled.
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(OrderCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mTodayOrderFragment)
            // This listener alone skips the update when the fragment is not among the tabs.
            if (idx < 0) return@subscribeEvent

            // A zero total shows the plain title. Otherwise the title shows both counts.
            val newTitle = if (event.totalCount == 0) {
                getString(R.string.today_order)
            } else getString(R.string.today_order_amount, event.orderCount, event.totalCount)

            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(ConditionCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mConditionOrderFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.condition_order)
            } else getString(R.string.condition_order_amount, event.count)
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }

        subscribeEvent(SmartCountEvent::class.java) { event ->
            if (event.market != stock4.market) return@subscribeEvent

            val idx = itemList.indexOf(mSmartOrderFragment)
            val newTitle = if (event.count == 0) {
                getString(R.string.title_smart_order)
            } else String.format("%s(%s)", getString(R.string.title_smart_order), event.count)
            if (titles[idx] != newTitle) {
                titles[idx] = newTitle
                emitter?.onNext(1)
            }
        }
    }

    private fun updateButtonsEnabled(entrust: Boolean, buyOnly: Boolean) {
        val logged = userInfo.isTradeLogin()
        // When not trade-logged-in, both buttons stay enabled whatever the flags say.
        binding.suk.setEnabled(entrust || !logged)
        binding.ose.setEnabled(buyOnly || !logged)
        ViewVisibilityUtils.setVisible(binding.ecs, logged)
    }

    private fun showTradePasswordDialog() {
        UserUtil.showTradePasswordDialog(requireActivity(), object : UserUtil.TradeAuthCallback {
            override fun onDialogShown(dialog: YXDialog) {
                // The password dialog is closed before the biometric check runs.
                dialog.dismiss()
                // With the biometric lock off, the user is offered the settings screen and the
                // security check does not run.
                if (!SecureManager.isTradeBiometricLockOn) {
                    Tip.showMessageConfirmDialog(
                        activity,
                        ResourceStrings.getTopString(R.string.tips_no_open_trade_bio_unlock),
                        ResourceStrings.getTopString(R.string.go_set),
                        { openBiometricSettings() },
                        ResourceStrings.getTopString(R.string.cancel),
                        null
                    )
                    return
                }
                runSecurityCheck()
            }

            private fun openBiometricSettings() {
                val intent = Intent(activity, AccountSafeActivity::class.java)
                intent.putExtra("SET_TRADE_BIOMETRIC_SWITCH", true)
                activity?.startActivity(intent)
            }

            override fun isBiometricEnabled(): Boolean {
                return UserUtil.isBiometricAuthEnabled()
            }

            // Always refuses direct access.
            override fun shouldAllowAccess(): Boolean = false

            override fun onForward() {
                forwardOym()
            }
        })
    }
}
