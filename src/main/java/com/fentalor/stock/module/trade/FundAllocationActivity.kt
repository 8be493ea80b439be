/*
 * Shows a screen for moving an amount in one currency from one fund account to another. onCreate
 * reads the currency and market extras, builds the currency choices and wires the three popups,
 * then reloadAllocateInfo loads the accounts, picks default out and in accounts and fills both
 * AccountPopups, each of which hides the account chosen in the other. The account lists live in
 * the activity, while the current selections live in the popups. The amount field's watcher
 * reformats the text and calls updateConfirmEnabled, which allows a transfer only up to the
 * out-account's withdrawable balance. Confirm goes through the trade-password check to
 * submitAllocate, which opens the result screen and finishes on success.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundAllotBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.AccountLabelUtil
import com.fentalor.stock.module.trade.api.response.ApplyAllocateResponse
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse.FundAllocateAccount
import com.fentalor.stock.module.trade.views.BubbleListPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.CollectionUtils
import com.fentalor.stock.utils.CurrencyUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import feature.FeatureChecker
import io.reactivex.rxjava3.functions.Consumer
import java.text.DecimalFormat

class FundAllocationActivity : BaseBindActivity<ActivityFundAllotBinding>() {

    /**
     * currencyPopup holds String currency codes and the two account popups hold
     * FundAllocateAccount items; each popup's selected value is the only record of the current
     * choice.
     */
    private val currencyPopup: AccountPopup by lazy { AccountPopup(this) }
    private val outPopup: AccountPopup by lazy { AccountPopup(this) }
    private val inPopup: AccountPopup by lazy { AccountPopup(this) }
    private val tradeLoader: TradeLoader by lazy { TradeLoader.get() }
    private val currencies = mutableListOf<String>()

    /**
     * These are vars because swapAccounts exchanges the two references, so each popup then
     * receives the other side's list.
     */
    private var outAccounts: MutableList<FundAllocateAccount> = mutableListOf()
    private var inAccounts: MutableList<FundAllocateAccount> = mutableListOf()
    /**
     * Defaults used when the launching intent carries no extras.
     */
    private var currency: String = "HKD"
    private var market: String = "hk"

    /**
     * Null until select has been called on the popup with an account; the cast assumes the account
     * popups only ever hold FundAllocateAccount values.
     */
    private val selectedOutAccount get() = outPopup.selected as FundAllocateAccount?
    private val selectedInAccount get() = inPopup.selected as FundAllocateAccount?

    private val decimalFormat = DecimalFormat("#,###.##")

    /**
     * Strips everything except digits and dots, so the formatted "1,234.5" parses back to 1234.5;
     * empty or unparsable text gives 0.0.
     */
    private fun parseAmount(): Double {
        val raw = mViewBinding.etInput.text.toString().replace(Regex("[^0-9.]"), "")
        return raw.toDoubleOrNull() ?: 0.0
    }

    /**
     * A missing or non-numeric withdrawBalance counts as 0, so any positive amount then disables
     * the button. For example, a balance of "500" with an amount of 600 disables it.
     */
    private fun updateConfirmEnabled() {
        val amount = parseAmount()
        val balance = selectedOutAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0
        val enabled = selectedOutAccount != null &&
                selectedInAccount != null &&
                amount > 0 &&
                amount <= balance
        mViewBinding.btnConfirm.isEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currency = intent.getStringExtra("PARAMS_CURRENCY") ?: "HKD"
        market = intent.getStringExtra("PARAMS_MARKET") ?: "hk"

        // reloadAllocateInfo, called at the end of onCreate, sets this back to false until the
        // accounts have loaded.
        mViewBinding.btnConfirm.isEnabled = true
        mViewBinding.tvRecords.setOnClickListener { onTransferRecordsClick() }

        // Each callback casts the clicked item to the type its popup was filled with.
        currencyPopup.setCallback { pos, data -> onCurrencySelected(pos, data as String) }
        outPopup.setCallback { pos, data -> onOutAccountSelected(pos, data as FundAllocateAccount) }
        inPopup.setCallback { pos, data -> onInAccountSelected(pos, data as FundAllocateAccount) }

        mViewBinding.tvCurrencySelect.setOnClickListener(::onCurrencyClick)
        mViewBinding.tvOutAccount.setOnClickListener(::onOutAccountClick)
        mViewBinding.tvInAccount.setOnClickListener(::onInAccountClick)
        mViewBinding.ivSwap.setOnClickListener { swapAccounts() }
        mViewBinding.btnConfirm.setOnClickListener { onConfirmClick() }

        mViewBinding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val raw = editable?.toString() ?: ""
                if (raw.isEmpty()) {
                    mViewBinding.tvAmount.text = "0"
                } else {
                    // Without removing the listener, the setText calls below would call
                    // afterTextChanged again for the watcher's own edits; it is added back at the
                    // end of this branch.
                    mViewBinding.etInput.removeTextChangedListener(this)
                    val dots = raw.count { it == '.' }
                    // More than one point removes every point, so "1.2.3" becomes "123".
                    if (dots > 1) {
                        val clean = raw.replace(".", "")
                        mViewBinding.etInput.setText(clean)
                        mViewBinding.etInput.setSelection(clean.length)
                    } else if (raw.lastOrNull() == '.' || (dots == 1 && raw.lastOrNull() == '0')) {
                        // Setting the same text again places the caret at its end.
                        mViewBinding.etInput.setText(raw)
                        mViewBinding.etInput.setSelection(raw.length)
                        mViewBinding.tvAmount.text = decimalFormat.format(parseAmount())
                    } else {
                        // "#,###.##" groups thousands and keeps at most two decimals, so
                        // "1234.567" shows as "1,234.57". Text ending in a zero after the point
                        // is kept as typed, so "1.0" can be extended to "1.05".
                        val amount = parseAmount()
                        val formatted = decimalFormat.format(amount)
                        mViewBinding.etInput.setText(formatted)
                        mViewBinding.etInput.setSelection(formatted.length)
                        mViewBinding.tvAmount.text = decimalFormat.format(amount)
                    }
                    mViewBinding.etInput.addTextChangedListener(this)
                }
                // Also runs for empty text, where the amount is 0, so clearing the field disables
                // confirm.
                updateConfirmEnabled()
            }
        })

        // A crypto market offers only USD; with one currency the selector is disabled below and
        // its drop-down icon removed.
        if (StockUtils.isCryptosMarket(market)) {
            currencies.add("USD")
        } else {
            currencies.add("HKD")
            currencies.add("USD")
            currencies.add("CNY")
        }
        currencyPopup.setData(currencies)
        currencyPopup.select(currency)
        mViewBinding.tvCurrencySelect.text = CurrencyUtils.getSymbol(currency)
        if (currencies.size == 1) {
            mViewBinding.tvCurrencySelect.isEnabled = false
            mViewBinding.tvCurrencySelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        reloadAllocateInfo()
    }

    /**
     * The account list depends on the currency, so every currency change reloads it.
     */
    private fun onCurrencySelected(position: Int, data: String) {
        currency = data
        currencyPopup.select(currency)
        mViewBinding.tvCurrencySelect.text = CurrencyUtils.getSymbol(currency)
        reloadAllocateInfo()
    }

    /**
     * Clicks do nothing until accounts have loaded.
     */
    private fun onInAccountClick(view: View) {
        if (inAccounts.isNotEmpty()) inPopup.showAsDropDown(view)
    }

    /**
     * Hiding the chosen in-account from the out-popup keeps one account from being picked on both
     * sides.
     */
    private fun onInAccountSelected(position: Int, data: FundAllocateAccount) {
        inPopup.select(data)
        outPopup.excludeFromList(data)
        mViewBinding.tvInAccount.text = AccountLabelUtil.getLabel(data)
    }

    private fun onOutAccountClick(view: View) {
        if (outAccounts.isNotEmpty()) outPopup.showAsDropDown(view)
    }

    /**
     * Clearing the input runs the watcher with empty text, which resets tvAmount to "0" and
     * rechecks confirm against the new balance.
     */
    private fun onOutAccountSelected(position: Int, data: FundAllocateAccount) {
        outPopup.select(data)
        inPopup.excludeFromList(data)
        mViewBinding.tvOutAccount.text = AccountLabelUtil.getLabel(data)
        val balance = data.withdrawBalance?.toDoubleOrNull() ?: 0.0
        mViewBinding.tvBalance.text = decimalFormat.format(balance)
        mViewBinding.etInput.setText("")
        mViewBinding.etInput.clearFocus()
    }

    /**
     * Resets the lists and labels to placeholders before the request, so that if the request fails
     * or returns too few accounts, no accounts from the previous currency remain on screen.
     */
    private fun reloadAllocateInfo() {
        outAccounts.clear()
        inAccounts.clear()
        outPopup.setData(outAccounts)
        inPopup.setData(inAccounts)

        mViewBinding.tvBalance.text = "--"
        mViewBinding.tvInAccount.text = "--"
        mViewBinding.tvOutAccount.text = "--"
        mViewBinding.btnConfirm.isEnabled = false
        mViewBinding.etInput.setText("")
        mViewBinding.etInput.clearFocus()

        val symbol = CurrencyUtils.getSymbol(currency)
        mViewBinding.tvBalanceUnit.text = "($symbol)"
        mViewBinding.tvAmountUnit.text = "($symbol)"
        mViewBinding.tvCurrency.text = symbol

        // A failed response only shows its message and leaves the placeholders and the disabled
        // button.
        tradeLoader.requestFundAllocateInfo(currency)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : Consumer<BaseResponse<*>> {
                override fun accept(response: BaseResponse<*>) {
                    if (!response.isSuccess) {
                        Tip.showErrorMessage(response.msg)
                        return
                    }
                    val data = response.data as FundAllocateInfoResponse
                    // With fewer than two accounts there is nothing to move between, so the screen
                    // keeps its "--" placeholders.
                    if (data.list.size < 2) return

                    // In a crypto market only crypto accounts can send money, while every account
                    // can receive it.
                    if (StockUtils.isCryptosMarket(market)) {
                        outAccounts.addAll(data.list.filter { it.isCrypto })
                    } else {
                        outAccounts.addAll(data.list)
                    }
                    inAccounts.addAll(data.list)

                    // For any currency other than USD, crypto accounts are dropped from both
                    // sides; with CNY, for example, none appear.
                    if (!"USD".equals(currency, ignoreCase = true)) {
                        CollectionUtils.removeIf(outAccounts) { it.isCrypto }
                        CollectionUtils.removeIf(inAccounts) { it.isCrypto }
                    }

                    // By default money moves from another account into the user's own fund account
                    val defaultOut = if (StockUtils.isCryptosMarket(market)) {
                        // In a crypto market the user's own account is cryptoFundAccount,
                        // otherwise fundAccount; the default out-account is the first one that is
                        // not the user's own.
                        outAccounts.firstOrNull { it.fundAccount != SingleManager.getUserInfo().cryptoFundAccount }
                    } else {
                        outAccounts.firstOrNull { it.fundAccount != SingleManager.getUserInfo().fundAccount }
                    }
                    val defaultIn = if (StockUtils.isCryptosMarket(market)) {
                        inAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().cryptoFundAccount }
                    } else {
                        inAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().fundAccount }
                    }

                    // If either default is missing, the popups keep the empty lists set above and
                    // the screen keeps its placeholders.
                    if (defaultOut == null || defaultIn == null) return

                    outPopup.setData(outAccounts)
                    outPopup.select(defaultOut)
                    outPopup.excludeFromList(defaultIn)
                    inPopup.setData(inAccounts)
                    inPopup.select(defaultIn)
                    inPopup.excludeFromList(defaultOut)

                    mViewBinding.tvOutAccount.text = selectedOutAccount?.let { AccountLabelUtil.getLabel(it) } ?: "--"
                    mViewBinding.tvInAccount.text = selectedInAccount?.let { AccountLabelUtil.getLabel(it) } ?: "--"
                    val initBalance = selectedOutAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0
                    mViewBinding.tvBalance.text = decimalFormat.format(initBalance)

                    // This counts the unfiltered list. With exactly two accounts, each side has
                    // one option left once the other is excluded, so the drop-down icon is hidden
                    // and the labels are made non-clickable.
                    val showDropdown = data.list.size > 2
                    val dropdownIcon = if (showDropdown) ResUtils.getTopDrawable(R.drawable.ic_drop_down) else null
                    mViewBinding.tvOutAccount.isClickable = showDropdown
                    mViewBinding.tvInAccount.isClickable = showDropdown
                    mViewBinding.tvOutAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null)
                    mViewBinding.tvInAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null)

                    // Rechecks confirm, which the earlier reset left disabled, now that both sides
                    // are selected.
                    updateConfirmEnabled()
                }
            })
    }

    /**
     * Swaps sides: if A sends to B, afterwards B sends to A, and the balance shows B's
     * withdrawBalance. The amount is cleared because the balance it was checked against changes.
     */
    private fun swapAccounts() {
        if (outAccounts.isEmpty() || inAccounts.isEmpty()) return
        mViewBinding.etInput.setText("")
        mViewBinding.etInput.clearFocus()

        val tmpOut = outAccounts
        outAccounts = inAccounts
        inAccounts = tmpOut

        // Both selections must be read before the select calls, since outPopup.select(tmpIn)
        // changes what selectedOutAccount returns.
        val tmpIn = selectedInAccount
        val tmpOutSel = selectedOutAccount
        outPopup.setData(outAccounts)
        outPopup.select(tmpIn)
        outPopup.excludeFromList(tmpOutSel)
        inPopup.setData(inAccounts)
        inPopup.select(tmpOutSel)
        inPopup.excludeFromList(tmpIn)

        mViewBinding.tvOutAccount.text = selectedOutAccount?.let { AccountLabelUtil.getLabel(it) } ?: "--"
        mViewBinding.tvInAccount.text = selectedInAccount?.let { AccountLabelUtil.getLabel(it) } ?: "--"
        val swapBalance = selectedOutAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0
        mViewBinding.tvBalance.text = decimalFormat.format(swapBalance)
    }

    private fun onCurrencyClick(view: View) {
        if (currencies.isNotEmpty()) currencyPopup.showAsDropDown(view)
    }

    /**
     * Opens the transfer records page for the current out-account, or with an empty account value
     * if none is selected; crypto markets also pass accountType "G" under the cryptoFundAccount
     * key.
     */
    private fun onTransferRecordsClick() {
        if (StockUtils.isCryptosMarket(market)) {
            CommonWebViewActivity.start(
                this,
                ResUtils.getTopString(R.string.funds_transfer_records),
                HttpDomainPath.buildWebUrl(
                    "/hqzx/market/fund-transfer-record.html",
                    *arrayOf(
                        KeyValue("accountType", "G"),
                        KeyValue("cryptoFundAccount", selectedOutAccount?.fundAccount ?: "")
                    )
                )
            )
        } else {
            CommonWebViewActivity.start(
                this,
                ResUtils.getTopString(R.string.funds_transfer_records),
                HttpDomainPath.buildWebUrl(
                    "/hqzx/market/fund-transfer-record.html",
                    *arrayOf(KeyValue("fundAccount", selectedOutAccount?.fundAccount ?: ""))
                )
            )
        }
    }

    /**
     * There are three paths: with the ACCOUNT_LOGIN feature enabled the request is sent directly;
     * a user with a trade password enters it first, and a failure only runs action; a user without
     * one is asked to set one, and LoginListener then continues the same way.
     */
    private fun requireTradeLogin(action: () -> Unit) {
        if (FeatureChecker.isEnabled(Feature.ACCOUNT_LOGIN)) {
            submitAllocate(action)
            return
        }
        if (SingleManager.getUserInfo().isTradePassword) {
            UserUtil.showTradePasswordInput(this, selectedOutAccount?.fundAccount, object : UserUtil.TradeAuthCallback {
                override fun onFailed(code: Int, msg: String) {
                    super.onFailed(code, msg)
                    action()
                }

                override fun onSuccess() {
                    super.onSuccess()
                    submitAllocate(action)
                }
            })
        } else {
            UserUtil.showNoTradePwdDialog(this) { UserUtil.reopenSetTradePassword(this, LoginListener(this, action)) }
        }
    }

    private fun onConfirmClick() {
        // Disabled during submission so the request cannot be sent twice; action re-enables the
        // button once the request ends or is abandoned.
        mViewBinding.btnConfirm.isEnabled = false
        requireTradeLogin { mViewBinding.btnConfirm.isEnabled = true }
    }

    /**
     * Internal so LoginListener can call it. cleanup runs after every response, success or not,
     * and also on a stream error. An amount of 1234.5 is sent as "1234.5", and a missing selection
     * sends empty account fields.
     */
    internal fun submitAllocate(cleanup: () -> Unit) {
        val params = ApplyAllocateRequest().apply {
            amount = parseAmount().toString()
            inAccountNo = selectedInAccount?.fundAccount ?: ""
            inAccountType = selectedInAccount?.assetProp ?: ""
            outAccountNo = selectedOutAccount?.fundAccount ?: ""
            outAccountType = selectedOutAccount?.assetProp ?: ""
            currencyLocal = currency
        }
        tradeLoader.applyFundAllocate(params)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe({ response ->
                if (response.isSuccess) {
                    FundAllocateApplyResultActivity.start(this, response.data as ApplyAllocateResponse)
                    // Closing here means the result screen replaces this one rather than sitting
                    // on top of it.
                    finish()
                } else {
                    Tip.showErrorMessage(response.msg)
                }
                cleanup()
            }, { cleanup() })
    }

    /**
     * Keeps the full list in allData and shows a filtered copy in mData, so an excluded item can
     * return later; the selected item gets the check mark.
     */
    class AccountPopup(context: Context) : BubbleListPopup(context) {
        var selected: Any? = null
            private set
        private val allData = mutableListOf<Any?>()
        private val adapter: SlimAdapter by lazy {
            SlimAdapter.create()
                .register(R.layout.item_fund_allocate_pop, FundAllocateAccount::class.java) { data, injector ->
                    val visibility = if (selected == mData.getOrNull(injector.getItemPosition())) View.VISIBLE else View.INVISIBLE
                    injector.visibility(R.id.iv_check, visibility)
                    injector.text(R.id.tv_name, AccountLabelUtil.getLabel(data))
                    injector.clicked(R.id.tv_name) {
                        mCallback?.onItemClick(injector.getItemPosition(), data)
                        dismiss()
                    }
                }
                .register(R.layout.item_fund_allocate_pop, String::class.java) { data, injector ->
                    val visibility = if (selected == mData.getOrNull(injector.getItemPosition())) View.VISIBLE else View.INVISIBLE
                    injector.visibility(R.id.iv_check, visibility)
                    injector.text(R.id.tv_name, CurrencyUtils.getSymbol(data))
                    injector.clicked(R.id.tv_name) {
                        mCallback?.onItemClick(injector.getItemPosition(), data)
                        dismiss()
                    }
                }
                .updateData(mData)
        }

        init {
            mRecyclerView.adapter = adapter
        }

        /**
         * Records the full list so that excludeFromList can rebuild the visible rows from it.
         */
        override fun setData(data: List<*>) {
            super.setData(data)
            allData.clear()
            allData.addAll(data)
        }

        /**
         * The value is not checked against the list; it only moves the check mark and is what the
         * activity reads back.
         */
        fun select(data: Any?) {
            selected = data
            adapter.notifyDataSetChanged()
        }

        // Shows every item except the one chosen in the opposite popup
        fun excludeFromList(excluded: Any?) {
            // The visible rows are rebuilt from allData each time, so an account excluded earlier
            // reappears; passing null hides no account.
            mData.clear()
            mData.addAll(allData.filterNot { it == excluded })
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun start(context: Context, market: String) {
            // Maps the market to its transfer currency, and any unlisted market falls back to HKD;
            // "sz", for example, opens the screen in CNY.
            val currency = when (market) {
                "cryptohash",
                "cryptobn",
                "usoption",
                "cryptoosl",
                "us" -> "USD"
                "hs",
                "sh",
                "sz" -> "CNY"
                else -> "HKD"
            }
            context.startActivity(
                Intent(context, FundAllocationActivity::class.java)
                    .putExtra("PARAMS_CURRENCY", currency)
                    .putExtra("PARAMS_MARKET", market)
            )
        }
    }
}
