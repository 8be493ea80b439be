/*
 * Shows one card per asset account, with its total assets, holding profit, today's profit, a
 * currency label and its holdings drawn by StockHoldRecordLayout. When isViewModelFlagOn is set,
 * the amounts read "***" and take the flat or muted colour instead of a profit colour. A
 * refreshEvent observer rebuilds the list from the current assets, but only while the fragment is
 * showing. Becoming visible with assets already loaded schedules a re-fetch 500 ms later, using
 * the crypto refresh when the parent is a CryptoAssetFragment.
 */
package com.fentalor.stock.module.trade.hold

import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.view.StockHoldRecordLayout
import com.fentalor.stock.utils.CurrencyUtils
import com.fentalor.stock.utils.AdJumpHandler as MarketUiUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.MoneyTextView
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.Utils

import java.math.BigDecimal

class AccountListFragment : BaseAccountListFragment() {

    companion object {
        /**
         * Exposes the inherited isShowing so the refreshEvent observer can check it.
         */
        fun isFragmentShowing(self: AccountListFragment) = self.isShowing
        /**
         * The parent fragment's type picks which refresh runs; both pass needHideExceptions =
         * true.
         */
        private fun refreshAfterVisible(self: AccountListFragment) {
            if (self.parentFragment is CryptoAssetFragment) {
                self.viewModel.refreshCryptoAssets(needHideExceptions = true)
            } else {
                self.viewModel.refreshAssets(needHideExceptions = true)
            }
        }
    }

    /**
     * The header fields are filled only when the hold asset item is non-null, but the holdings
     * layout is bound in every case.
     */
    override fun bindAccountItem(
        accountData: AssetAccount,
        injector: IViewInjector
    ) {
        accountData.getHoldAssetItem()?.let { recordBody ->
            injector.findViewById<MoneyTextView>(R.id.total_asset_tv).text =
                if (isViewModelFlagOn) "***" else recordBody.assetLocal ?: "--"
            injector.findViewById<MoneyTextView>(R.id.total_asset_tv).setTextColor(
                ResUtils.getTopColor(
                    if (isViewModelFlagOn) {
                        R.color.dark_third_text_color
                    } else {
                        R.color.dark_default_text_color
                    }
                )
            )

            val holdProfitTv = injector.findViewById<TextView>(R.id.hold_profit_tv)
            val todayProfitTv = injector.findViewById<TextView>(R.id.today_profit_tv)

            // 持仓盈亏
            if (recordBody.totalHoldingBalanceLocal != null) {
                // compareTo is used instead of equals, so values like "0.00" count as zero
                // regardless of their scale and get the flat colour.
                val holdProfitDec = BigDecimal(recordBody.totalHoldingBalanceLocal)
                if (holdProfitDec.compareTo(BigDecimal.ZERO) == 0 || isViewModelFlagOn) {
                    holdProfitTv.setTextColor(ResUtils.getTopColor(R.color.flat))
                } else {
                    MarketUiUtils.setPriceTextColor(holdProfitDec.toDouble(), holdProfitTv)
                }
                // Only positive values get a "+" prefix; for example, 1234.5 becomes "+" followed
                // by the comma-formatted string, while zero and negative values get no added
                // prefix.
                val text =
                    (if (holdProfitDec.compareTo(BigDecimal.ZERO) > 0) "+" else "") +
                            Utils.addCommaForNumStr(2, holdProfitDec.toDouble())
                // The formatted text is always built; masking replaces only the final text.
                holdProfitTv.text = if (isViewModelFlagOn) "***" else text
            } else {
                holdProfitTv.setTextColor(ResUtils.getTopColor(R.color.flat))
                holdProfitTv.text = "--"
            }

            // 总今日产益
            val tableLayout = injector.findViewById<TableLayout>(R.id.layout_profit)
            // Column 0 of layout_profit is expanded whenever the account has today's profit, even
            // if the value is null ("--"), and collapsed otherwise.
            if (accountData.hasTodayProfit()) {
                if (recordBody.totalTodayProfitLocal == null) {
                    tableLayout.setColumnCollapsed(0, false)
                    todayProfitTv.setTextColor(ResUtils.getTopColor(R.color.flat))
                    todayProfitTv.text = "--"
                } else {
                    tableLayout.setColumnCollapsed(0, false)
                    val todayProfitDec = BigDecimal(recordBody.totalTodayProfitLocal)
                    if (todayProfitDec.compareTo(BigDecimal.ZERO) == 0 || isViewModelFlagOn) {
                        todayProfitTv.setTextColor(ResUtils.getTopColor(R.color.flat))
                    } else {
                        MarketUiUtils.setPriceTextColor(todayProfitDec.toDouble(), todayProfitTv)
                    }
                    val text =
                        (if (todayProfitDec.compareTo(BigDecimal.ZERO) > 0) "+" else "") +
                                Utils.addCommaForNumStr(2, todayProfitDec.toDouble())
                    todayProfitTv.text = if (isViewModelFlagOn) "***" else text
                }
            } else {
                tableLayout.setColumnCollapsed(0, true)
            }
            // The info arrow is visible when hasAssetDetail() is true and otherwise INVISIBLE, so
            // it still keeps its space in the layout.
            val isEmptyData = accountData.hasAssetDetail()
            injector.visibility(
                R.id.item_iv_info_arrow,
                if (isEmptyData) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            )

            // 资产归属
            val currencyDesc = when (accountData.getAccountType()) {
                10, 11, 50, 51 -> String.format(
                    "%s(%s)",
                    getString(R.string.title_assets), getString(R.string.us_dollar)
                )

                30 -> String.format(
                    "%s(%s)",
                    getString(R.string.title_assets), getString(R.string.hk_dollar)
                )

                40 -> String.format(
                    "%s(%s)",
                    getString(R.string.title_assets), getString(R.string.chinese_yuan)
                )

                else -> String.format(
                    "%s(%s)",
                    getString(R.string.title_assets), CurrencyUtils.getCurrencyName(recordBody.currency)
                )
            }

            injector.text(R.id.item_tv_purity_asset, currencyDesc)
        }
        // Bound even when holdAssetItem is null, with the same mask flag.
        val stockHoldRecordFrameLayout =
            injector.findViewById<StockHoldRecordLayout>(R.id.item_layout_content)
        stockHoldRecordFrameLayout.setData(
            accountData,
            isViewModelFlagOn
        )
    }

    override val accountCardType: Int
        get() = R.layout.margin_account

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // Refresh events arriving while the fragment is hidden are dropped; updateAccounts
        // receives the current asset value, which may be null.
        viewModel.refreshEvent().observe(viewLifecycleOwner) {
            if (isFragmentShowing(this)) {
                updateAccounts(viewModel.assets().value)
            }
        }
    }

    override fun onVisibleChange(isShowing: Boolean) {
        super.onVisibleChange(isShowing)
        if (isShowing) {
            if (viewModel.assets().value != null) {
                // The refresh is delayed by 500 ms on the root view and is scheduled only when
                // assets have already loaded; with a null value nothing is posted.
                binding.root.postDelayed({
                    refreshAfterVisible(this)
                }, 500)
            }
        }
    }

}
