/*
 * Shows an account's holdings as a sortable list and sets up the header columns to suit the kind
 * of account. setData stores the account and copies its hold infos into the inherited datas,
 * dropping zero-position entries when a feature flag is on. It then pushes the hide, count and
 * today-profit settings into the StockHoldAdapter, calls refreshList and switches between the list
 * and the empty view. Header taps arrive at onStateChanged, which maps the column to a sortType
 * and re-sorts. refreshList rebuilds sortDatas from datas and notifies the adapter. getHVSAdapter
 * has to return a StockHoldAdapter, because setData casts the list's adapter to that type.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.fentalor.stock.module.trade.hold.AccountActivity
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.AssetAccounts
import com.fentalor.stock.utils.NumberUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.PinyinUtils
import feature.FeatureChecker

class StockHoldRecordLayout: CommonHoldRecordLayout {

    /**
     * The account set by the latest setData call, read later by the adapter's callback; it is null
     * until then.
     */
    private var account: AssetAccount? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        setSortEnable(true)
    }

    /**
     * Only the first character is converted, so two names with the same head character compare as
     * equal. An empty string is returned unchanged because substring(0, 1) would throw on it.
     */
    private fun firstPinYinHeader(data:String):String{
        if (data.isEmpty()){
            return data
        }
        return PinyinUtils.getPinYinHeadChar(data.substring(0,1))
    }

    override fun getHVSAdapter(): HVSRecyclerAdapter<Any> {
        // The Runnable opens AccountActivity with the current account's type, and does nothing
        // while account is still null.
        return StockHoldAdapter(
            context,
            false,
            sortDatas,
            0,
            Runnable {
                this@StockHoldRecordLayout.account
                    ?.let { AccountActivity.start(context, it.getAccountType(), 0, true) }
            }
        )
    }


    override fun onStateChanged(index: Int, sort: Int) {
        currentSort = sort
        // Maps the header column index to a comparator key in refreshList. For example, column 0
        // gives sortType 2, which sorts by absMarketValueLocal, and column 2 gives 0, which sorts
        // by todayProfitLocal. Unknown indices fall back to 0.
        sortType = when(index){
            0->2
            1->3
            2->0
            3->1
            4->4
            else->0
        }
        refreshList()
    }

    /**
     * sortDatas is always refilled from datas in their original order; when sorted, it is then
     * reordered in place.
     */
    fun refreshList(){
        // currentSort: 0 = unsorted, 2 = ascending, anything else = descending
        sortDatas.clear()
        sortDatas.addAll(datas)
        if (currentSort != 0){
            // Numeric keys are parsed with NumberUtils.parseDouble before comparing, and
            // descending order just swaps o1 and o2. For example, with sortType 1 and
            // holdingBalance values "5" and "12", currentSort 2 puts 5 first and any other
            // non-zero value puts 12 first.
            sortDatas.sortWith { o1: HoldInfo, o2: HoldInfo ->
                when(sortType){
                    0->if (currentSort == 2){
                        NumberUtils.parseDouble(o1.todayProfitLocal).compareTo(NumberUtils.parseDouble(o2.todayProfitLocal))
                    }else{
                        NumberUtils.parseDouble(o2.todayProfitLocal).compareTo(NumberUtils.parseDouble(o1.todayProfitLocal))
                    }
                    1 -> if (currentSort==2){
                        NumberUtils.parseDouble(o1.holdingBalance).compareTo(NumberUtils.parseDouble(o2.holdingBalance))
                    }else{
                        NumberUtils.parseDouble(o2.holdingBalance).compareTo(NumberUtils.parseDouble(o1.holdingBalance))
                    }
                    2 ->  if (currentSort==2){
                        NumberUtils.parseDouble(o1.absMarketValueLocal).compareTo(NumberUtils.parseDouble(o2.absMarketValueLocal))
                    }else{
                        NumberUtils.parseDouble(o2.absMarketValueLocal).compareTo(NumberUtils.parseDouble(o1.absMarketValueLocal))
                    }
                    3-> if (currentSort==2){
                        NumberUtils.parseDouble(o1.costPrice).compareTo(NumberUtils.parseDouble(o2.costPrice))
                    }else{
                        NumberUtils.parseDouble(o2.costPrice).compareTo(NumberUtils.parseDouble(o1.costPrice))
                    }
                    4-> if (currentSort==2){
                        // In both directions an entry with a symbolName goes before one without,
                        // so unnamed holdings always end up last. sortWith is stable, so entries
                        // with equal keys keep their order from datas.
                        if (o1.symbolName.isNullOrEmpty() && o2.symbolName.isNullOrEmpty()){
                            0
                        }else if (!o1.symbolName.isNullOrEmpty() && !o2.symbolName.isNullOrEmpty()){
                            firstPinYinHeader(o1.symbolName!!).compareTo(firstPinYinHeader(o2.symbolName!!))
                        }else if (!o1.symbolName.isNullOrEmpty() && o2.symbolName.isNullOrEmpty()){
                            -1
                        }else{
                            1
                        }
                    }else{
                        if (o1.symbolName.isNullOrEmpty() && o2.symbolName.isNullOrEmpty()){
                            0
                        }else if (!o1.symbolName.isNullOrEmpty() && !o2.symbolName.isNullOrEmpty()){
                            firstPinYinHeader(o2.symbolName!!).compareTo(firstPinYinHeader(o1.symbolName!!))
                        }else if (!o1.symbolName.isNullOrEmpty() && o2.symbolName.isNullOrEmpty()){
                            -1
                        }else{
                            1
                        }
                    }
                    else ->0
                }
            }
        }
        // sortDatas is the list handed to the adapter when it was built, so this redraws the
        // reordered rows.
        viewBinding.rvHold.adapter?.notifyDataSetChanged()
    }

    fun setData(account: AssetAccount?, showValue: Boolean) {
        this.account = account
        val info = account?.getHoldAssetItem()
        // If the account, its hold item or its holdInfos is null, this block is skipped and datas
        // keeps its previous contents.
        info?.holdInfos?.apply {
            getDatas().clear()
            if (FeatureChecker.isEnabled(Feature.HIDE_ZEROPOSITION)){
                // An entry is kept only when both enableAmount and currentAmount are non-zero.
                getDatas().addAll(filter { it.enableAmount != 0.0 && it.currentAmount != 0.0 })
            }else{
                getDatas().addAll(this)
            }
        }
        val holdAdapter = viewBinding.rvHold.adapter as StockHoldAdapter
        setHide(showValue)
        holdAdapter.setHide(showValue)
        // The count comes from the unfiltered holdInfos, so it can be larger than the number of
        // rows shown when the filter drops entries.
        holdAdapter.setHoldCount(this.account?.getHoldAssetItem()?.holdInfos?.size ?: 0)
        // A null account is treated as having today's profit hidden.
        holdAdapter.setTodayProfitHidden(this.account?.isTodayProfitHidden()?:true)
        refreshList()
        // The check uses datas after filtering, so an account whose holdings are all zero shows
        // the empty layout.
        if (datas.isNotEmpty()){
            viewBinding.rvHold.visibility = View.VISIBLE
            viewBinding.layoutTitle.root.visibility = View.VISIBLE
            viewBinding.layoutEmpty.visibility = View.GONE
        }else{
            viewBinding.rvHold.visibility = View.GONE
            viewBinding.layoutTitle.root.visibility = View.GONE
            viewBinding.layoutEmpty.visibility = View.VISIBLE
        }
        ViewVisibilityUtils.setVisible(
            viewBinding.layoutTitle.tvTodayProfit,
            arrayOf(AssetAccounts.firstTodayProfitAccount(), AssetAccounts.secondTodayProfitAccount()).contains(this.account)
        )
        viewBinding.layoutTitle.apply {
            ViewVisibilityUtils.setVisible(tvTodayProfit, !(account?.isTodayProfitHidden()?:true))
            // Accounts are matched by equality against fundAccount(); every other account gets the
            // stock-style column titles.
            when (account) {
                AssetAccounts.fundAccount() -> {
                    //基金账户
                    tvNameTitle.text = ResUtils.getString(R.string.fund_name)
                    tvValueTitle.text = ResUtils.getString(R.string.value_and_qty)
                    tvPriceTitle.text = ResUtils.getString(R.string.nav_and_cost)
                }
                else -> {
                    tvNameTitle.text = ResUtils.getString(R.string.optionalStockManager_nameCode)
                    tvValueTitle.text = ResUtils.getString(R.string.value_and_amount)
                    tvPriceTitle.text = ResUtils.getString(R.string.now_and_cost)
                }
            }
            // The loan column needs two things: the user's current fund account must be a margin
            // account, and this account must be one of the four loan accounts.
            tvLoan.visibility = if (SingleManager.getUserInfo().currentFundAccount()?.isMargin() == true && arrayOf(
                        AssetAccounts.firstLoanAccount(),
                        AssetAccounts.secondLoanAccount(),
                        AssetAccounts.thirdLoanAccount(),
                        AssetAccounts.fourthLoanAccount()
                    ).contains(account)
            ) View.VISIBLE else View.GONE
            // The market-value percent column is shown for the same four loan accounts plus the
            // two value-percent accounts, with no margin check.
            tvMarketValuePercent.visibility =
                if (arrayOf(
                            AssetAccounts.firstLoanAccount(),
                            AssetAccounts.secondLoanAccount(),
                            AssetAccounts.thirdLoanAccount(),
                            AssetAccounts.firstValuePercentAccount(),
                            AssetAccounts.secondValuePercentAccount(),
                            AssetAccounts.fourthLoanAccount()
                        ).contains(account)
                ) View.VISIBLE else View.GONE
            // This depends on the user's current account, not on the account passed to setData.
            ViewVisibilityUtils.setVisible(tvAlertForce,SingleManager.getUserInfo().currentIsHKDailyMarginAccount())
        }
    }
}
