/*
 * An abstract fragment that lists asset accounts in a RecyclerView, each row with a collapsible
 * header and body content supplied by a subclass. onViewCreated works out which card types are
 * allowed and then observes the shared view model's assets. Each emission goes to updateAccounts,
 * which rebuilds accountItems and tells the adapter to refresh. bindItem fills each row's shared
 * header and then hands off to bindAccountItem. The adapter attaches to binding.suk, so it must
 * not be touched before initContentView has inflated the binding. Collapse state is kept by
 * appCardType in collapsedAccounts and survives refreshes.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentBaseAccountListBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.share.hold.ShareHoldMarketDialog
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.AssetAccounts
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import ezz.UriBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import feature.FeatureChecker

/**
 * 账户维度列表的公共基类。
 *
 * 按账户分组展示列表，统一处理：
 * - binding 持有 + initContentView view binding 注册
 * - accountItems / collapsedAccounts 数据结构
 * - validAccountTypes / adapter / viewModel 懒初始化
 * - updateAccounts 中的账户排序 / 折叠逻辑
 * - bindItem 的账户头部公共点击（分享 / 资产信息 / 折叠箭头）
 *
 * 子类实现的入口：
 * - [accountCardType]：Adapter.register 用的账户条目布局 id
 * - [bindAccountItem]：每个账户条目的数据绑定（各模块差异点）
 * - [filterAccount]：可选的账户过滤
 */
abstract class BaseAccountListFragment : BaseFragment() {

    /**
     * Set in initContentView. The lazy adapter reads binding.suk, so using the adapter earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: FragmentBaseAccountListBinding

    /** 当前支持的 AppCardType 列表，用于过滤要展示的账户。 */
    lateinit var validAccountTypes: IntArray

    /**
     * Updated on every updateAccounts call from hideAmount(). A null value counts as false.
     */
    private var viewModelFlag = false
    /**
     * Holds the filtered AssetAccount entries plus one trailing plain Any placeholder.
     * updateAccounts clears and refills it, and the adapter is given this same list.
     */
    protected val accountItems: MutableList<Any> = mutableListOf()
    /**
     * Holds the appCardType of each collapsed account. updateAccounts never clears it, so user
     * toggles last across data refreshes.
     */
    protected val collapsedAccounts: MutableSet<Int> = mutableSetOf()

    /**
     * Picks the owner of the view model. The nearest CryptoAssetFragment ancestor is used first,
     * then the nearest MultiAssetFragment, and otherwise the activity. Every list under the same
     * ancestor therefore shares one MultiAssetViewModel instance.
     */
    protected val viewModel: MultiAssetViewModel by lazy {
        val cryptoFragment = findCryptoAssetFragment()
        val multiAssetFragment = findMultiAssetFragment()
        when {
            cryptoFragment != null -> ViewModelProvider(cryptoFragment).get(
                MultiAssetViewModel::class.java
            )

            multiAssetFragment != null -> ViewModelProvider(multiAssetFragment).get(
                MultiAssetViewModel::class.java
            )

            else -> ViewModelProvider(mActivity as BaseActivity).get(
                MultiAssetViewModel::class.java
            )
        }
    }

    /**
     * AssetAccount entries use the subclass layout and go through bindItem. The bare Any
     * placeholder at the end uses R.layout.place_holder and is not bound.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(accountCardType, AssetAccount::class.java) { account, injector ->
                bindItem(this, account, injector)
            }
            .register(R.layout.place_holder, Any::class.java) { _, _ -> /* 占位条目无需绑定 */ }
            .attachTo(binding.suk)
            .updateData(accountItems)
    }

    /** 账户条目的布局 id。 */
    abstract val accountCardType: Int

    /** 子类实现的账户条目数据绑定，是各页面差异最大的点。 */
    abstract fun bindAccountItem(assetAccount: AssetAccount, injector: IViewInjector)

    /**
     * 子类可选的账户过滤。返回 true 的账户才进列表。
     *
     * 默认放行。
     */
    protected open fun filterAccount(assetAccount: AssetAccount): Boolean = true

    override fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        binding = FragmentBaseAccountListBinding.inflate(inflater)
        initBaseView(binding.root)
        return binding.root
    }

    override fun onSkinChanged(changed: Boolean) {
        // Rebinds every row so that colors from the new skin are applied.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Computed before the assets observer is registered, because updateAccounts filters by
        // this array. LiveData may deliver a value it already holds as soon as observation starts.
        validAccountTypes = AssetAccounts.all()
            .filter { SingleManager.getFeatureStrategy().isSupportAppCardType(it.appCardType) }
            .map { it.appCardType }
            .toIntArray()
        // Keeps a layout manager that is already set, so it is not replaced when the view is
        // created again.
        if (binding.suk.layoutManager == null) {
            binding.suk.layoutManager = LinearLayoutManager(requireContext())
        }
        adapter.notifyDataSetChanged()
        viewModel.assets().observe(viewLifecycleOwner) { updateAccounts(it) }

        // 用户变化时重算 validAccountTypes。
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(event: UserManager.UserChangeEvent) {
                    super.onNext(event)
                    // Only refreshes the array. The list itself is rebuilt with the new types on
                    // the next updateAccounts call.
                    validAccountTypes = AssetAccounts.all()
                        .filter { SingleManager.getFeatureStrategy().isSupportAppCardType(it.appCardType) }
                        .map { it.appCardType }
                        .toIntArray()
                }
            })
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Needed because updateAccounts drops data that arrives while the fragment is hidden. The
        // rebuild only happens when the list is still empty.
        if (isVisible && accountItems.isEmpty()) {
            // 变为可见时列表仍为空，用 viewModel 中已有的数据重建一次。
            updateAccounts(viewModel.assets().value)
        }
    }

    protected open fun updateAccounts(assetsResponse: AssetsResponse?) {
        // Returns early when not showing, which leaves accountItems and the adapter unchanged.
        if (!isShowing) {
            return
        }
        // 缓存 viewModel 的开关值，供子类通过 isViewModelFlagOn 读取。
        viewModelFlag = viewModel.hideAmount().value ?: false
        accountItems.clear()
        // Maps each allowed response item to the first catalog entry in AssetAccounts.all() with
        // the same appCardType. For example, if the response has types A and B but only A is
        // allowed, one entry remains. A type with no catalog entry maps to null and is dropped
        // below.
        val assets = assetsResponse?.holdAssetRespVOS
            ?.filter { validAccountTypes.contains(it.appCardType) }
            ?.map { holdAssetItem ->
                AssetAccounts.all().find { it.appCardType == holdAssetItem.appCardType }
            }
        // When the response or its holdAssetRespVOS is null, the list stays empty and no
        // placeholder is added.
        assets?.let {
            val filteredAccounts = it.filterNotNull().filter { account -> filterAccount(account) }
            accountItems.addAll(filteredAccounts)
            accountItems.add(Any()) // 末尾的占位 item
        }
        // 首次收到数据时：持仓/订单为空的账户默认折叠。
        if (!hasLoadedOnce && assetsResponse != null) {
            hasLoadedOnce = true
            // Runs once per fragment instance. A list that is null rather than empty does not
            // trigger a collapse, because isEmpty() == true fails on null.
            for (account in accountItems.filterIsInstance<AssetAccount>()) {
                val holdAssetItem = account.holdAssetItem
                when (this) {
                    is AccountListFragment -> {
                        if (holdAssetItem?.holdInfos?.isEmpty() == true) {
                            collapsedAccounts.add(account.appCardType)
                        }
                    }

                    is AccountListTodayOrderFragment -> {
                        if (holdAssetItem?.todayOrders?.isEmpty() == true) {
                            collapsedAccounts.add(account.appCardType)
                        }
                    }

                    is AccountListConditionOrSmartOrderFragment -> {
                        // The two checks are independent, so an account is collapsed if either
                        // active tab's list is empty.
                        if (isConditionOrderTab && holdAssetItem?.conditionOrders?.isEmpty() == true) {
                            collapsedAccounts.add(account.appCardType)
                        }
                        if (isSmartOrderTab && holdAssetItem?.smartOrders?.isEmpty() == true) {
                            collapsedAccounts.add(account.appCardType)
                        }
                    }
                }
            }
        }
        if (binding != null) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Set on the first non-null response. Later refreshes therefore keep the user's own expand and
     * collapse choices.
     */
    private var hasLoadedOnce = false

    /**
     * 公共条目绑定：分享 / 资产信息跳转 / 折叠箭头，
     * 最后交给子类的 [bindAccountItem]。
     */
    private fun bindItem(
        fragment: BaseAccountListFragment,
        account: AssetAccount,
        injector: IViewInjector
    ) {
        val holdAssetItem = account.holdAssetItem
        // The account counts as the fund account when it equals AssetAccounts.fundAccount().
        val isFund =
            account == AssetAccounts.fundAccount()

        injector.clicked(R.id.ivShare) {
            val shareHoldMarketDialog = ShareHoldMarketDialog()
            shareHoldMarketDialog.setAccount(account)
            shareHoldMarketDialog.showWith(fragment.childFragmentManager)
        }
        injector.clicked(R.id.v_assets_info) {
            // Taps on an unavailable account do nothing.
            if (!account.isAvailable) {
                return@clicked
            }
            if (isFund) {
                // When appType is 63, the fund tab of MainActivity opens if TRADE_FUND is enabled,
                // and the fund web page opens otherwise. For any other appType the tap only
                // navigates when TRADE_FUND is enabled.
                if (Organization.HUAYING.appType == 63) {
                    if (FeatureChecker.isEnabled(Feature.TRADE_FUND)) {
                        val intent = Intent(requireContext(), MainActivity::class.java)
                        intent.data =
                            UriBuilder.build("/main", KeyValue("tag", "fund"))
                        startActivity(intent)
                    } else {
                        val url = HttpDomainPath.buildWebUrl("/hqzx/market/fund.html")
                        CommonWebViewActivity.start(requireContext(), "", url)
                    }
                } else if (FeatureChecker.isEnabled(Feature.TRADE_FUND)) {
                    val intent = Intent(requireContext(), MainActivity::class.java)
                    intent.data =
                        UriBuilder.build("/main", KeyValue("tag", "fund"))
                    startActivity(intent)
                }
            } else {
                // Any account other than the fund account opens AccountActivity with its
                // accountType.
                AccountActivity.start(mActivity, account.accountType)
            }
        }

        // The count shown in the header depends on the subclass. In the condition/smart fragment
        // the smart tab is checked first. For example, three holdInfos in AccountListFragment give
        // the title "Name(3)".
        val itemSize = when (this) {
            is AccountListFragment -> holdAssetItem?.holdInfos?.size ?: 0
            is AccountListTodayOrderFragment -> holdAssetItem?.todayOrders?.size ?: 0
            is AccountListConditionOrSmartOrderFragment -> when {
                isSmartOrderTab -> holdAssetItem?.smartOrders?.size ?: 0
                isConditionOrderTab -> holdAssetItem?.conditionOrders?.size ?: 0
                else -> 0
            }

            else -> 0
        }

        injector.image(R.id.account_type_iv, account.iconRes)
        injector.text(R.id.account_name_tv, String.format("%s(%s)", account.displayName, itemSize))

        // An expanded row shows the arrow at -90 degrees and its content. A collapsed row shows it
        // at 90 degrees with the content hidden.
        val expand = !fragment.collapsedAccounts.contains(account.appCardType)
        injector.findViewById<View>(R.id.item_iv_arrow).rotation =
            if (expand) -90f else 90f
        injector.visibility(R.id.item_layout_content, if (expand) View.VISIBLE else View.GONE)

        // Toggles the account in collapsedAccounts and then rebinds only this row. The rebind runs
        // bindItem again, which recomputes expand.
        injector.clicked(R.id.layout_mask_arrow) {
            if (fragment.collapsedAccounts.contains(account.appCardType)) {
                fragment.collapsedAccounts.remove(account.appCardType)
            } else {
                fragment.collapsedAccounts.add(account.appCardType)
            }
            fragment.adapter.notifyItemChanged(injector.itemPosition)
        }

        // Called last, so the subclass can override any header view set above.
        fragment.bindAccountItem(account, injector)
    }

    /** 暴露 viewModelFlag 给子类（其差异点用）。 */
    protected val isViewModelFlagOn: Boolean get() = viewModelFlag

    /** 沿父 Fragment 链向上查找第一个指定类型的 Fragment。 */
    private fun findParentFragment(clazz: Class<*>): Fragment? {
        // Walks up from the direct parent and returns the nearest match. It returns null for a
        // fragment with no matching ancestor.
        var current = parentFragment
        while (current != null) {
            if (clazz.isInstance(current)) return current
            current = current.parentFragment
        }
        return null
    }

    private fun findMultiAssetFragment(): Fragment? =
        findParentFragment(MultiAssetFragment::class.java)

    private fun findCryptoAssetFragment(): Fragment? =
        findParentFragment(CryptoAssetFragment::class.java)
}
