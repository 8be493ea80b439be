/*
 * Shows the trade account's asset summary, per-kind asset breakdown, function shortcuts and a
 * tabbed pager of holdings and orders, all driven by MultiAssetViewModel. Asset data flows from
 * viewModel.loadAssets into the assets LiveData, whose observers call updateAssets to fill the
 * header and breakdown list and rebuild tab titles with counts. Title changes are pushed through
 * titlesEmitter and throttled before the tab strip redraws. The hideAmount flag masks every amount
 * with "***", and toggling it re-posts the current assets so all observers redraw. Becoming
 * visible loads assets and starts a one-minute refresh timer; becoming hidden calls
 * viewModel.dispose and stops the timer.
 */
package com.fentalor.stock.module.trade.hold

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentMultiAssetBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.trade.hold.view.MoneyTypePopup
import com.fentalor.stock.module.trade.views.FundAccountPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.CurrencyUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.onClick
import com.fentalor.stock.utils.setDrawables
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.bean.KeyValue
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.utils.SkinUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.Utils
import config.AssetKindConfig
import entry.EntryItem
import event.HideAmountEvent
import event.RefreshAssetsEvent
import feature.FeatureChecker as FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleStage
import jump.AppJumpHelper
import theme.DrawableLoader
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Open for subclasses such as CryptoAssetFragment; several branches test the runtime class, and
 * the condition and smart order tabs are added only for this exact class.
 */
open class MultiAssetFragment : BaseBindFragment<FragmentMultiAssetBinding?>(), INetStateable {
    /**
     * Non-null view of mViewBinding that throws when no view is bound, so callbacks that can fire
     * without a view must check mViewBinding first, as refreshUserInfoView does.
     */
    private val binding: FragmentMultiAssetBinding
        get() = mViewBinding!!
    /**
     * Rows of the asset-kind list, cleared and refilled by updateAssets from each assets response.
     */
    private val assetKindDetails: MutableList<AssetsResponse.AssetKindDetail> = ArrayList()
    /**
     * True when any asset kind in the latest response is below zero; it then hides the percent
     * badge on every row.
     */
    private var hasNonPositiveAsset = false
    private var dividerDecoration: HorizontalDividerItemDecoration? = null
    private var pagerAdapter: FragmentPagerAdapter? = null
    private val userLoader by lazy { UserLoaderFactory.create() }
    /**
     * Scoped to this fragment, so it survives view recreation but not the fragment itself.
     */
    protected val viewModel: MultiAssetViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this).get(MultiAssetViewModel::class.java) }
    private var refreshDisposable: Disposable? = null
    /**
     * Assigned by the Observable.create subscription in onCreate; the tab-title observer pushes
     * into it, so that subscription must exist before assets arrive.
     */
    private lateinit var titlesEmitter: ObservableEmitter<Any>
    private var firstVisible = true
    /**
     * Built through the open createHomeFunctionModel, so a subclass can supply its own model.
     */
    private val homeFunctionModel by lazy(LazyThreadSafetyMode.NONE) { createHomeFunctionModel() }
    private val fragments: MutableList<Fragment?> = ArrayList()
    private val titles: MutableList<String?> = ArrayList()
    /**
     * Run on each refresh-timer tick.
     */
    private val refreshRunnable = Runnable { loadAssets() }
    private val assetAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.asset_item, AssetsResponse.AssetKindDetail::class.java
            ) { assetKindDetail: AssetsResponse.AssetKindDetail?, injector: IViewInjector ->
                val unSetMoney = viewModel.hideAmount().value!!
                // Reads the mask flag with !! (so hideAmount must hold a value before rows bind);
                // a missing total counts as "0", which hides the badge.
                val totalAsset = viewModel.assets().value?.totalData?.totalAssetLocal ?: "0"
                val totalAssetValue = BigDecimal(totalAsset)
                val percentTv = injector.findViewById<TextView>(R.id.percent_tv)
                // Percent badges are styled only against a positive total; with a total of "0" the
                // badge is left unstyled and hidden below.
                if (totalAssetValue > BigDecimal.ZERO) {
                    val bg = GradientDrawable()
                    // Multi-currency kinds are coloured and named by the page-wide selected
                    // currency; every other kind uses its own detail currency.
                    if (AssetKindConfig.multiCurrencyKinds().contains(assetKindDetail?.assetKind)) {
                        bg.setColor(CurrencyUtils.getAssetColor(viewModel.currency().value, assetKindDetail?.assetKind))
                    } else {
                        bg.setColor(CurrencyUtils.getAssetColor(assetKindDetail?.currency, assetKindDetail?.assetKind))
                    }
                    bg.cornerRadius = UIUtil.dip2px(2f).toFloat()
                    percentTv.background = bg
                    percentTv.text = if (unSetMoney) "***" else assetKindDetail?.assetPercentLocal + "%"
                }

                // Hidden on every row when any kind is negative or the total is not positive; for
                // example, one kind at "-12.50" hides all badges.
                percentTv.visibility = if (hasNonPositiveAsset || totalAssetValue <= BigDecimal.ZERO) View.GONE else View.VISIBLE

                if (AssetKindConfig.multiCurrencyKinds().contains(assetKindDetail?.assetKind)) {
                    injector.text(R.id.name_tv, CurrencyUtils.getAssetName(viewModel.currency().value, assetKindDetail?.assetKind))
                } else {
                    injector.text(R.id.name_tv, CurrencyUtils.getAssetName(assetKindDetail?.currency, assetKindDetail?.assetKind))
                }

                // A null or non-numeric value shows "--"; otherwise the number goes through
                // Utils.addCommaForNumStr.
                val assetValue = assetKindDetail?.assetLocal?.toDoubleOrNull()
                val asset = assetValue?.let { Utils.addCommaForNumStr(2, it) } ?: "--"
                injector.text(R.id.asset_tv, if (unSetMoney) "***" else asset)
            }
            .attachTo(binding.layoutCollapse.accountList).updateData(assetKindDetails)
    }
    /**
     * Picking a currency reloads assets with that currency code; updateAssets then stores the
     * currency returned in the response.
     */
    private val moneyTypePopup by lazy { MoneyTypePopup(requireContext()) { _, item -> loadAssets(item.currencyCode()) } }

    /**
     * Function grid adapter with two row types sharing one layout: local EntryItem entries and
     * server-configured MoreFunction entries.
     */
    private val opAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.layout_op_item2, EntryItem::class.java
            ) { data: EntryItem?, injector: IViewInjector ->
                injector.text(R.id.name_tv, data!!.name())
                injector.image(R.id.img_iv, data.icon())
                // A click listener is set only for entries that carry one.
                if (data.clickListener() != null) {
                    injector.itemView().setOnClickListener(data.clickListener())
                }
            }
            .register(
                R.layout.layout_op_item2, SystemConfigOtherResponse.MoreFunction::class.java
            ) { data: SystemConfigOtherResponse.MoreFunction?, injector: IViewInjector ->
                val icon = injector.findViewById<ImageView>(R.id.img_iv)
                val title = injector.findViewById<TextView>(R.id.name_tv)
                // In skin mode 1 the dark-mode logo is used when present, falling back to the
                // normal logo when it is null or empty.
                if(SkinUtil.getSkinMode() == 1){
                    if (data!!.logoDarkMode.isNullOrEmpty()){
                        Glide.with(icon).load(data!!.logo).into(icon)
                    }else{
                        Glide.with(icon).load(data!!.logoDarkMode).into(icon)
                    }
                }else{
                    Glide.with(icon).load(data!!.logo).into(icon)
                }

                title.text = data!!.name
                injector.itemView().setOnClickListener {
                    // Link precedence: external browser first, then a native in-app jump,
                    // otherwise an in-app web page through homeFunctionModel.
                    if (data!!.isJumpBrowser) {
                        homeFunctionModel.openBrowser(context, data!!.link)
                    } else if (data!!.isJumpNative) {
                        AppJumpHelper.jump(context, data!!.link)
                    } else {
                        homeFunctionModel.openWebPage(context, data!!.link)
                    }
                }
            }
            .attachTo(binding.layoutCollapse.functionList)

    }

    /**
     * Fund account in parentheses, for example "(12345)".
     */
    private val titleCount: String
        get() = "(" + SingleManager.getUserInfo().fundAccount + ")"

    private fun onEmitterReady(emitter: ObservableEmitter<Any>) {
        titlesEmitter = emitter
    }

    /**
     * Open hook behind the lazy homeFunctionModel; it calls requireActivity, so it needs an
     * attached activity.
     */
    open fun createHomeFunctionModel(): HomeFunctionModel {
        val marketUtil =
            SingleManager.getFeatureStrategy().getSupportMarket("hk")
        return HomeFunctionModel(requireActivity(), marketUtil, true)
    }

    private fun onSwitchRequested(i: MultiAssetFragment, view: View?) {
        // A CryptoAssetFragment instance uses simulate mode; the flag goes to the dialog and then
        // into the posted event.
        val simulate = i is CryptoAssetFragment
        Tip.showSwitchAccountDialog(requireActivity(), simulate) { onSwitchConfirmed(simulate, it as Boolean?) }
    }

    private fun onSwitchConfirmed(simulate: Boolean, it: Boolean?): Unit {
        // Only a true dialog result posts the event; false does nothing.
        if (it!!) {
            SingleManager.getRxBus().post(SwitchTradeAccountEvent(simulate))
        }
    }

    /**
     * Created on first use and reused afterwards; a selection is forwarded to onFundAccountPicked.
     */
    private val fundAccountPopup by lazy {
        FundAccountPopup(requireActivity()).apply {
            setOnAccountSelectListener(object : FundAccountPopup.OnAccountSelectListener {
                override fun onAccountSelected(position: Int, account: LoginResponse.FundAccount) {
                    onFundAccountPicked(account)
                }
            })
        }
    }

    private fun showFundAccounts() {
        val userInfo = SingleManager.getUserInfo()
        // Reloads the account list and current selection on every open, so the popup reflects user
        // info at that moment rather than when it was built.
        fundAccountPopup.setAccounts(userInfo.availableFundAccountList, userInfo.currentFundAccount())
        fundAccountPopup.showAsDropDown(binding.tvFundAccount)
    }

    /** Switches to the picked account of the logged-in trade session; the page is rebuilt for it. */
    private fun onFundAccountPicked(account: LoginResponse.FundAccount) {
        // Picking the current account returns early, so no switch request is sent.
        if (account.fundAccount == SingleManager.getUserInfo().fundAccount) return
        // The request is bound to the fragment lifecycle, so its subscription is disposed with the
        // fragment.
        userLoader.switchTradeAccount(account.fundAccount, "")
            .compose(bindToLifecycle())
            .subscribe({ response ->
                if (response.isSuccess) {
                    // User data is saved before the event is posted, so anything reading user info
                    // on the event sees the switched account.
                    SingleManager.getUserInfo().saveUserInfo(response.data)
                    SingleManager.getRxBus().post(SwitchTradeAccountEvent(false))
                } else {
                    Tip.showErrorMessage(response.msg)
                }
            }, { e -> Tip.showErrorMessage(e.message ?: e.toString()) })
    }

    private fun onAccountListToggle(v: View?) {
        // Toggles from the list's current visibility: a visible list collapses, and any other
        // state expands.
        setAccountListExpanded(binding.layoutCollapse.accountList.visibility != View.VISIBLE)
    }

    /**
     * type is a currency code from moneyTypePopup, or null on refresh paths.
     */
    open fun loadAssets(type: String? = null) {
        viewModel.loadAssets(type)
    }

    private fun refreshUserInfoView() {
        // The UserChangeEvent subscription starts in onCreate, so this can run when no view
        // binding exists.
        if (mViewBinding == null) return
        val userName: CharSequence = UserUtil.getUserName()
        binding.tvUserName.text = userName
        val userPhone: CharSequence = UserUtil.getUserPhone()
        binding.tvUserPhone.text = userPhone
        val accountNum = SingleManager.getUserInfo().fundAccount
        // With no account number, the previous label text is kept.
        if (!accountNum.isNullOrEmpty()) {
            binding.tvFundAccount.text = titleCount
        }
        val currentFundAccount = SingleManager.getUserInfo().currentFundAccount()
        // The dormant label shows only for status "D", compared ignoring case.
        binding.tvDormantLabel.visibility =
            if ("D".equals(currentFundAccount?.fundAccountStatus, true)) View.VISIBLE else View.GONE
        // Crypto pages and regular pages use different UserUtil checks to decide whether the
        // switch icon appears.
        val showSwitch = if (this is CryptoAssetFragment)
            UserUtil.canSwitchCryptoAccount()
        else
            UserUtil.canSwitchFundAccount()
        binding.ivSwitchTradeAccount.visibility = if (showSwitch) View.VISIBLE else View.GONE
    }

    override fun onSkinChanged(isDarkMode: Boolean) {
        super.onSkinChanged(isDarkMode)
        binding.refreshLayout.setBackgroundColor(ResUtils.getColor(R.color.grayBackground))
        // The old decoration is removed before one with the current theme colour is added;
        // otherwise dividers would stack on each skin change.
        dividerDecoration?.let {
            binding.layoutCollapse.accountList.removeItemDecoration(it)
        }
        dividerDecoration = HorizontalDividerItemDecoration.Builder(mActivity)
            .color(ResUtils.getColor(R.color.dividerColor))
            .size(UIUtil.dip2px(1f))
            .margin(0)
            .build()
        dividerDecoration?.let {
            binding.layoutCollapse.accountList.addItemDecoration(it)
        }
        // Rebinds rows so badges and text pick up the new theme colours.
        assetAdapter.notifyDataSetChanged()
        // The header background is dimmed to 75% opacity in dark mode.
        val realAlpha = if (isDarkMode) 0.75f else 1f
        binding.layoutCollapse.assetBackground.alpha = realAlpha
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // On every show: resume the view model, reload immediately, then start the minute timer.
        if (isVisible) {
            viewModel.resume()
            loadAssets()
            startRefreshTimer()
            firstVisible = false
            if (DrawableLoader.getInstance().isLightMode()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
            // Re-enables functions and entries in homeFunctionModel on each show.
            sumSelectionOverride()
            // Refreshes stored user info; unsuccessful responses are filtered out and errors are
            // ignored, so the user sees nothing on failure.
            userLoader.getUserInfoAggregation()
                .compose(bindToLifecycle())
                .filter(SuccessPredicate)
                .subscribe(UserInfoSaver, ErrorIgnorer)
        } else {
            // Hiding stops view model work, the timer started on the last show, and the marquee.
            viewModel.dispose()
            refreshDisposable?.dispose()
            binding.notificationBar.stopMarqueeNotification()
        }
    }

    /**
     * Renders a response into the header and breakdown list; a null response leaves the display
     * unchanged. Each amount shows "***" when masked and "--" when its field is null, and margin
     * value falls back from marginValueLocal to marginValue.
     */
    private fun updateAssets(item: AssetsResponse?) {
        // A null flag counts as unmasked.
        val unSetMoney = viewModel.hideAmount().value as Boolean?
        if (item != null) {
            //总资产
            binding.layoutCollapse.tvTotalAsset.text =
                if (unSetMoney == true) "***" else item.totalData?.totalAssetLocal ?: "--"
            binding.layoutCollapse.tvCashBalance.text =
                if (unSetMoney == true) "***" else item.totalData?.cashBalance ?: "--"
            //持仓市值
            binding.layoutCollapse.tvMarketValue.text =
                if (unSetMoney == true) "***" else item.totalData?.totalStockMarketValueLocal ?: "--"
            //融资市值
            binding.layoutCollapse.tvMarginValue.text =
                if (unSetMoney == true) "***" else item.totalData?.marginValueLocal ?: item.totalData?.marginValue ?: "--"

            //授信额度
            binding.layoutCollapse.tvCreditAmount.text =
                if (unSetMoney == true) "***" else item.totalData?.creditAmount ?: "--"

            //购买力
            binding.layoutCollapse.tvPurchasePower.text =
                if (unSetMoney == true) "***" else item.totalData?.purchasePower ?: "--"

            // Writes the response currency back to the view model; multi-currency rows, the
            // currency popup and the analysis link read it from there.
            viewModel.currency().value = item.currency
            binding.layoutCollapse.moneyTypeTv.text = CurrencyUtils.getCurrencyName(item.currency)
            assetKindDetails.clear()
            // Reset before rescanning, so a negative kind from an earlier response does not carry
            // over.
            hasNonPositiveAsset = false
            val details = item.assetKindDetailList
            if (!details.isNullOrEmpty()) {
                assetKindDetails.addAll(details)
                if (!hasNonPositiveAsset) {
                    val hasNegative = details.any {
                        // A null value counts as zero; for example, values "100" and "-3.2" set
                        // the flag because -3.2 < 0.
                        BigDecimal(it.assetLocal ?: "0.0").compareTo(BigDecimal.ZERO) < 0
                    }
                    hasNonPositiveAsset = hasNegative
                }
            }
            // Rows read the mask flag and total at bind time, so they are redrawn after every
            // update.
            assetAdapter.notifyDataSetChanged()
            homeFunctionModel.onAssetsUpdated(item)
        }
    }

    
    /**
     * 设置账户列表展开状态
     */
    private fun setAccountListExpanded(expanded: Boolean) {
        // The bottom asset grid always stays visible; only the account list and the
        // feature-dependent rows follow the expanded state.
        val collapse = binding.layoutCollapse
        val visibility = if (expanded) View.VISIBLE else View.GONE

        // 控制详细列表的显示
        collapse.layoutBottomAsset.visibility = View.VISIBLE
        collapse.accountList.visibility = visibility

        // 更新下拉箭头图标
        collapse.ivExpand.setImageResource(
            if (expanded) R.drawable.more_up_white else R.drawable.more_down_white
        )

        // Without AVAILABLE_PURCHASE_LOAN, the market value and cash balance rows follow the
        // state, plus margin value when TOTAL_MORTGAGEABLE_VALUE is on. With it, the purchase and
        // loan rows follow when TOTAL_MORTGAGEABLE_VALUE is on, otherwise only the loan row does.
        // Rows of disabled features were already removed from the grid in initBaseView.
        if (!FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASE_LOAN)) {
            collapse.layoutMarketValue.visibility = visibility
            collapse.layoutCashBalance.visibility = visibility
            if (FeatureSwitch.isEnabled(Feature.TOTAL_MORTGAGEABLE_VALUE)) {
                collapse.layoutMarginValue.visibility = if (!expanded) View.GONE else View.VISIBLE
            }
        } else {
            if (FeatureSwitch.isEnabled(Feature.TOTAL_MORTGAGEABLE_VALUE)) {
                collapse.layoutAvailablePurchase.visibility = visibility
                collapse.layoutAvailableLoan.visibility = visibility
            } else {
                collapse.layoutAvailableLoan.visibility = if (!expanded) View.GONE else View.VISIBLE
            }
        }
    }

    private fun observeViewModels() {
        // A finished load (false) ends the pull-to-refresh animation.
        this.viewModel.loading()
            .observe(viewLifecycleOwner) { it: Boolean? ->
                if (it == false) {
                    binding.refreshLayout.finishRefresh()
                }
            }
        // A refresh event re-renders the latest assets without a new request.
        viewModel.refreshEvent()
            .observe(viewLifecycleOwner) {
                updateAssets(viewModel.assets().value)
            }
        // One of two assets observers; the other, in initBaseView, rebuilds the tab titles.
        viewModel.assets().observe(viewLifecycleOwner) { item: AssetsResponse? ->
            updateAssets(item)
        }
    }

    private fun sumSelectionOverride() {
        homeFunctionModel.setShowFunctions(true)
        homeFunctionModel.setShowEntries(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
        // Reloads on RefreshAssetsEvent only while the page is showing; a hidden page reloads when
        // onVisibleChange shows it again.
        SingleManager
            .getRxBus()
            .toAutoLifecycleObservable(this, RefreshAssetsEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(
                object : NextObserver<RefreshAssetsEvent>() {
                    public override fun onNext(o: RefreshAssetsEvent) {
                        super.onNext(o)
                        if (isShowing()){
                            loadAssets()
                        }
                    }
                }
            )
        // User changes refresh the name, phone, account label, dormant label and switch icon.
        SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(
                object : NextObserver<UserManager.UserChangeEvent>() {
                    public override fun onNext(`object`: UserManager.UserChangeEvent) {
                        super.onNext(`object`)
                        refreshUserInfoView()
                    }
                })
        // Captures the emitter into titlesEmitter. throttleLast keeps at most one tab-strip redraw
        // per 200 ms window (the last signal in it), and observeOn returns to the main thread
        // because the throttle emits on its own scheduler.
        Observable.create { emitter: ObservableEmitter<Any> -> onEmitterReady(emitter) }
            .compose(bindToLifecycle())
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { item: Any? ->
                binding.tabLayout.notifyDataSetChanged()
            })
    }

    override fun onNetStateChanged(netAvailable: Boolean) {
        if (netAvailable) {
            binding.notificationBar.dismissNetNotification()
        } else {
            binding.notificationBar.showNetNotification()
        }
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        var rightDrawable: Drawable? = null
        // The dropdown arrow shows, and the popup opens, only when there is more than one currency
        // to choose.
        if (moneyTypePopup.itemCount > 1) {
            rightDrawable = ResUtils.getDrawable(R.drawable.more_down_white)
        }
        binding.layoutCollapse.moneyTypeTv.setDrawables(right = rightDrawable)
        binding.layoutCollapse.moneyTypeTv.text =
            CurrencyUtils.getCurrencyName(viewModel.currency().value)
        binding.layoutCollapse.moneyTypeTv.onClick {
            if (moneyTypePopup.itemCount > 1) {
                moneyTypePopup.show(
                    binding.layoutCollapse.moneyTypeTv,
                    CurrencyUtils.getCurrencyName(viewModel.currency().value)
                )
            }
        }
        // Rows of disabled features are removed from the grid rather than hidden; this must come
        // before the margin pass below, which works on indexes among the remaining children.
        if (!FeatureSwitch.isEnabled(Feature.TOTAL_MORTGAGEABLE_VALUE)) {
            binding.layoutCollapse.layoutBottomAsset.removeView(binding.layoutCollapse.layoutMarginValue)
        }
        if (!FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASE_LOAN)) {
            binding.layoutCollapse.layoutBottomAsset.removeView(binding.layoutCollapse.layoutAvailableLoan)
            binding.layoutCollapse.layoutBottomAsset.removeView(binding.layoutCollapse.layoutAvailablePurchase)
        }
        // Children at index 3 and above, counted after removals, get a 10 dp top margin; for
        // example, with 6 children, indexes 3, 4 and 5.
        for (view1 in binding.layoutCollapse.layoutBottomAsset.children.filterIndexed { index, child ->
            PagePositionPredicate.test(index, child)
        }) {
            val layoutParams = view1.layoutParams as GridLayout.LayoutParams
            layoutParams.topMargin = UIUtil.dip2px(10f)
            view1.layoutParams = layoutParams
        }
        // The analysis entry shows when either analysis feature is on; its link carries the
        // currently selected currency.
        binding.layoutCollapse.tvAssetsAnalysis.visibility = if (FeatureSwitch.isAnyEnabled(
                Feature.TRADE_ACCOUNT_ASSET_ANALYSIS,
                Feature.TRADE_ACCOUNT_PL_ANALYSIS
            )
        ) View.VISIBLE else View.GONE
        binding.layoutCollapse.tvAssetsAnalysis.onClick {
            CommonWebViewActivity.start(
                context, "",
                HttpDomainPath.buildWebUrl(
                    "/webapp/account-asset/analysis.html#/",
                    KeyValue("currency", viewModel.currency().value)
                )
            )
        }
        // Kept in dividerDecoration so onSkinChanged can remove and replace it.
        dividerDecoration = HorizontalDividerItemDecoration.Builder(mActivity)
            .color(ResUtils.getColor(R.color.dividerColor))
            .size(UIUtil.dip2px(1f))
            .margin(0)
            .build()
        binding.layoutCollapse.accountList.addItemDecoration(
            dividerDecoration!!
        )
        binding.layoutCollapse.accountList.layoutManager = LinearLayoutManager(mActivity)
        binding.layoutCollapse.accountList.adapter = assetAdapter
        binding.refreshLayout.setBackgroundColor(ResUtils.getColor(R.color.grayBackground))
        // Pull to refresh reloads; the loading observer ends the animation.
        binding.refreshLayout.setOnRefreshListener { loadAssets() }

        // 初始化ViewModel监听
        observeViewModels()

        // 初始化折叠状态 - 默认为折叠状态（false = 折叠箭头向下）
        setAccountListExpanded(false)

        // 点击箭头切换账户列表的展开状态
        binding.layoutCollapse.ivExpand.setOnClickListener { v: View ->
            onAccountListToggle(v)
        }
        // Five-column grid for the function shortcuts, filled from homeFunctionModel.functions().
        binding.layoutCollapse.functionList.layoutManager = GridLayoutManager(mActivity, 5)
        binding.layoutCollapse.functionList.adapter = opAdapter

        homeFunctionModel.functions().observe(viewLifecycleOwner) { dataList ->
            opAdapter.updateData(dataList)
        }
        binding.notificationBar.setMarqueeMaxLine(1)
        // The icon starts from the current flag; later changes arrive through the observer below.
        binding.layoutCollapse.ivHideAmount.isSelected = viewModel.hideAmount().value == true
        binding.layoutCollapse.ivHideAmount.onClick {
            val old = viewModel.hideAmount().value == true
            viewModel.hideAmount().value = !old
        }
        // Re-assigning assets to itself notifies its observers, so amounts and tab titles redraw
        // masked or unmasked without a request; the flag must be non-null here.
        viewModel.hideAmount().observe(viewLifecycleOwner) { value: Boolean? ->
            viewModel.assets().value = viewModel.assets().value
            binding.layoutCollapse.ivHideAmount.isSelected = value!!
        }
        // Keeps the mask flag in sync with HideAmountEvent posts until the fragment is destroyed.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, HideAmountEvent::class.java, LifecycleStage.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<HideAmountEvent>() {
                override fun onNext(t: HideAmountEvent) {
                    super.onNext(t)
                    viewModel.hideAmount().value = t.hideAmount()
                }
            })
        refreshUserInfoView()
        // Passes this so the crypto check sees the runtime class.
        binding.ivSwitchTradeAccount.setOnClickListener { v: View? -> onSwitchRequested(this, v) }
        binding.tvFundAccount.setOnClickListener { showFundAccounts() }
        // Cleared before filling so a repeated call does not duplicate tabs; titles[i] is always
        // the label for fragments[i].
        titles.clear()
        fragments.clear()
        titles.add(getString(R.string.hold))
        titles.add(getString(R.string.today_order))
        fragments.add(AccountListFragment())
        fragments.add(AccountListTodayOrderContainerFragment())


        // US option, US short and daily margin accounts get only the hold and today-order tabs.
        // Otherwise the condition and smart order tabs are added when the feature strategy
        // supports them and this is exactly MultiAssetFragment, not a subclass.
        if (!(SingleManager.getUserInfo()
                .currentIsUSOptionAccount() || SingleManager.getUserInfo()
                .currentIsUSShortAccount() || SingleManager.getUserInfo()
                .currentIsDailyMarginAccount())
        ) {
            if (SingleManager.getFeatureStrategy()
                    .isSupportConditionOrder(null) && this.javaClass == MultiAssetFragment::class.java
            ) {
                titles.add(getString(R.string.condition_order))
                fragments.add(AccountListConditionOrSmartOrderFragment.newConditionOrderInstance())
            }
            if (SingleManager.getFeatureStrategy()
                    .isSupportSmartOrder(null) && this.javaClass == MultiAssetFragment::class.java
            ) {
                titles.add(getString(R.string.title_smart_order))
                fragments.add(AccountListConditionOrSmartOrderFragment.newSmartOrderInstance())
            }
        }
        pagerAdapter = object : FragmentAdapter(childFragmentManager, fragments) {
            override fun getPageTitle(position: Int): String {
                return titles[position]!!
            }
        }
        // An offscreen limit equal to the page count keeps every page alive.
        binding.viewPager.offscreenPageLimit = fragments.size
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.setScroll(false)
        binding.viewPager.offscreenPageLimit = fragments.size
        binding.tabLayout.setViewPager(binding.viewPager)
        // Rebuilds tab titles with counts from the response; a title changes only when its text
        // differs, and any change sends one signal to titlesEmitter.
        viewModel.assets().observe(viewLifecycleOwner) { it: AssetsResponse? ->
            val holdCount =
                it?.holdAssetRespVOS?.sumOf { holdAssetResp ->
                    holdAssetResp.holdInfos?.size ?: 0
                } ?: 0

            // The today-order label is active/total; for example, 2 active of 5 gives "2/5", and
            // no orders gives "0".
            val todayOrdersSize =
                it?.holdAssetRespVOS?.sumOf { m -> m.todayOrders?.count { o -> o.isActive } ?: 0 } ?: 0
            val todayOrders =
                it?.holdAssetRespVOS?.sumOf { ld -> ld.todayOrders?.size ?: 0 } ?: 0
            val todayOrdersString =
                if (todayOrders == 0) "0" else "$todayOrdersSize/$todayOrders"
            val conditionOrder =
                it?.holdAssetRespVOS?.sumOf { hd -> hd.conditionOrders?.size ?: 0 } ?: 0
            val smartOrders =
                it?.holdAssetRespVOS?.sumOf { hd -> hd.smartOrders?.size ?: 0 } ?: 0
            var shouldRenew = false
            for (c in titles.indices) {
                var title = "--"
                if (c == 0) {
                    title = String.format("%s(%s)", getString(R.string.hold), holdCount)
                } else if (c == 1) {
                    title =
                        String.format(
                            "%s(%s)",
                            getString(R.string.today_order),
                            todayOrdersString
                        )
                } else if (c == 2 || c == 3) {
                    // Indexes 2 and 3 are matched by fragment type, since either may hold
                    // condition orders, smart orders, or be absent.
                    val tf = fragments.getOrNull(c)
                    if (tf is AccountListConditionOrSmartOrderFragment && tf.isConditionOrderTab) {
                        title =
                            String.format(
                                "%s(%s)",
                                getString(R.string.condition_order),
                                conditionOrder
                            )
                    } else if (tf is AccountListConditionOrSmartOrderFragment && tf.isSmartOrderTab) {
                        title =
                            String.format(
                                "%s(%s)",
                                getString(R.string.title_smart_order),
                                smartOrders
                            )
                    } else {
                        title = ""
                    }
                }
                if (titles[c] != title) {
                    titles[c] = title
                    shouldRenew = true
                }
            }
            if (shouldRenew) titlesEmitter.onNext(1)
        }
    }

    private fun startRefreshTimer() {
        // First tick after one minute, then every minute, each calling loadAssets; the disposable
        // is kept so onVisibleChange can stop the timer.
        Observable.interval(1, 1, TimeUnit.MINUTES)
            .subscribe(
                object : NextObserver<Long>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        refreshDisposable = d
                    }

                    override fun onNext(o: Long) {
                        super.onNext(o)
                        refreshRunnable.run()
                    }
                }
            )
    }
}
