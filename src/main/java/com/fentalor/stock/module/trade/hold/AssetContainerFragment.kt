/*
 * Hosts the asset screen, which switches between a stock holdings page and a cryptos page, or a
 * cryptos account-opening page, inside one child container. Tab clicks, a saved per-user tab
 * choice, a jump argument and RxBus account events all lead into replaceFragment, which swaps the
 * child fragment and syncs the tab highlight. refreshCryptosTab decides whether the cryptos tab is
 * shown at all, based on feature flags and whether the user has opened a cryptos account. Each
 * time the page becomes visible, it re-checks trade login status and refreshes the content.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.message.MessageCenter
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import report.PageReporter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentAssetContainerBinding
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.fentalor.stock.module.user.fund.fragment.CryptosOpenAccountFragment
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.onClick
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.BaseFragment
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import feature.FeatureChecker

class AssetContainerFragment : BaseBindFragment<FragmentAssetContainerBinding>() {
    /**
     * Starts empty so the first replaceFragment call always commits a fragment.
     */
    private var currentTag = ""

    private var currentFragment: Fragment? = null

    private val userLoader: UserLoader by lazy {
        UserLoader()
    }
    /**
     * Built on the first tap of the service icon and reused for later taps.
     */
    private val tradeDialog: YXDialog by lazy {
        Tip.showServiceDialog(activity)
    }
    /**
     * Set from the "jump_tag" argument, or "" when there are no arguments or no such key.
     */
    private val jumpTag: String by lazy {
        arguments?.getString("jump_tag") ?: ""
    }


    private fun updateTabSelection(tag: String) {
        if (tag == "FRAGMENT_TAG_STOCK") {
            mViewBinding.tvStock.isSelected = true
            mViewBinding.tvCrypto.isSelected = false
        } else {
            mViewBinding.tvStock.isSelected = false
            mViewBinding.tvCrypto.isSelected = true
        }
    }

    /**
     * Only successful responses are saved into the shared user info. The empty error handler means
     * a failed request leaves the stored user info unchanged.
     */
    private fun fetchUserInfo() {
        userLoader.let {
            it.userInfoAggregation
                .compose(bindToLifecycle())
                .filter { response -> response.isSuccess }
                .subscribe({ response ->
                    SingleManager.getUserInfo().saveUserInfo(response.data)
                }) { _ -> }
        }
    }

    /**
     * Does nothing when the tag is already shown, unless forceReplace is set. The account-switch
     * events set it so the page is rebuilt for the new account even on the same tab. Any tag that
     * is not the stock tag highlights the cryptos tab, including the open-account tag.
     */
    private fun replaceFragment(tag: String, forceReplace: Boolean) {
        if (currentTag != tag || forceReplace) {
            currentTag = tag
            val targetFragment: BaseFragment
            when (tag) {
                "FRAGMENT_TAG_CRYPTOS" -> targetFragment = CryptoAssetFragment()
                "FRAGMENT_TAG_STOCK" -> targetFragment = MultiAssetFragment()
                "FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT" -> targetFragment = CryptosOpenAccountFragment()
                else -> targetFragment = MultiAssetFragment()
            }
            if (tag == "FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT") {
                fetchUserInfo()
            }
            val fragmentManager = getChildFragmentManager()
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.container, targetFragment, tag)
            // This commit still goes through after the fragment's state has been saved, at the
            // cost that the change may not survive a state restore.
            transaction.commitAllowingStateLoss()
            currentFragment = targetFragment
            updateTabSelection(tag)
        }
    }

    private fun fetchTradeStatus() {
        userLoader.tradeStatus
            .compose(bindToLifecycle())
            .filter { response -> response.isSuccess }
            .subscribe({ response ->
                val tradeStatusResponse = response.data
                // A status of 1 means trade login; any other value clears it.
                SingleManager.getUserInfo().isTradeLogin = tradeStatusResponse.status == 1
                if (Organization.SHIFU.appType == 63 && !SingleManager.getUserInfo().isTradeLogin) {
                    UserUtil.logoutUser()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                } else {
                    mViewBinding.refreshView.refresh(true)
                }
            }) { _ -> }
    }

    /**
     * The cryptos tab appears only when the account features are enabled and the user has either
     * opened a cryptos account or may add one. Otherwise the stock tab is restyled as a plain
     * "account" title and the cryptos tab is hidden.
     */
    private fun refreshCryptosTab() {
        val hasStockFeature = FeatureChecker.isEnabled(
            Feature.TRADE_ACCOUNT_OSL,
            Feature.TRADE_ACCOUNT_HASHKEY
        )
        val hasCryptosFeature = FeatureChecker.isEnabled(Feature.ACCOUNT_ADDACCTCRYPTOS_OSL)
        val isOpenedCryptos = SingleManager.getUserInfo().isOpenedCryptosAccount
        if (hasStockFeature && (isOpenedCryptos || hasCryptosFeature)) {
            mViewBinding.tvStock.setTextColor(
                ResUtils.getColorStateList(
                    requireContext(),
                    R.color.selector_asset_tab_title
                )
            )
            mViewBinding.tvCrypto.setVisible(true)

            // If the user was on the open-account page and the account is now open, the click
            // sends them through the cryptos tab listener, which now picks the cryptos holdings
            // page.
            if (isOpenedCryptos) {
                if (currentTag == "FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT") {
                    mViewBinding.tvCrypto.performClick()
                }
            }
        } else {
            mViewBinding.tvStock.setTextColor(ResUtils.getTopColor(R.color.textColorDefault))
            mViewBinding.tvStock.text = getString(R.string.tab_account)
            mViewBinding.tvCrypto.setVisible(false)
        }
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // Pushes the title bar below the status bar, which onCreate makes transparent.
        mViewBinding.titleBar.setPadding(
            mViewBinding.titleBar.paddingLeft,
            mViewBinding.titleBar.paddingTop + UIUtil.getStatusBarHeight(mActivity),
            mViewBinding.titleBar.paddingRight,
            mViewBinding.titleBar.paddingBottom
        )
        MessageCenter.getInstance().showBadgeAt(mViewBinding.ivMessage, 0, 2)
        mViewBinding.ivMessage.onClick {
            MessageCenterActivity.openMessageCenter(mActivity as BaseActivity)
        }
        mViewBinding.ivService.onClick {
            tradeDialog.show()
        }
        // The last chosen tab is stored per user: 1 = stock, 2 = cryptos
        mViewBinding.tvStock.onClick {
            replaceFragment("FRAGMENT_TAG_STOCK", false)
            val sp = SharedPrefsUtils.getTools()
            sp.saveInteger("FRAGMENT_TAG_CHOOSE_BEFORE" + SingleManager.getUserInfo().uuid, 1)
        }
        mViewBinding.tvCrypto.setOnClickListener {
            if (SingleManager.getUserInfo().isOpenedCryptosAccount) {
                replaceFragment("FRAGMENT_TAG_CRYPTOS", false)
            } else {
                replaceFragment(
                    "FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT",
                    false,
                )
            }
            val sp = SharedPrefsUtils.getTools()
            sp.saveInteger("FRAGMENT_TAG_CHOOSE_BEFORE" + SingleManager.getUserInfo().uuid, 2)
        }

        val binding = mViewBinding
        // Runs after the current pass, so the synchronous refreshCryptosTab call at the end of
        // this method has already set tab visibility. Example: with a saved value of 2 but no
        // opened cryptos account, the stock tab is chosen. The default of 1 picks stock for a user
        // with no saved choice.
        binding.root.post {
            if (jumpTag == "trade_cryptos") {
                binding.tvCrypto.performClick()
            } else {
                val lastSelectTab = SharedPrefsUtils.getTools()
                    .getInteger("FRAGMENT_TAG_CHOOSE_BEFORE" + SingleManager.getUserInfo().uuid, 1)
                if (lastSelectTab == 2
                    && FeatureChecker.isEnabled(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY)
                    && SingleManager.getUserInfo().isOpenedCryptosAccount
                ) {
                    binding.tvCrypto.performClick()
                } else {
                    binding.tvStock.performClick()
                }
            }
        }

        // Both bus subscriptions switch to the main thread because they touch views. They are
        // disposed on DESTROY.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, SwitchTradeAccountEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(object : NextObserver<SwitchTradeAccountEvent>() {
                override fun onNext(event: SwitchTradeAccountEvent) {
                    if (event.isCryptos) {
                        replaceFragment("FRAGMENT_TAG_CRYPTOS", true)
                    } else {
                        replaceFragment("FRAGMENT_TAG_STOCK", true)
                    }
                }
            })
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(event: UserManager.UserChangeEvent) {
                    // Only logged-in users have their tab visibility recomputed. A logout event
                    // leaves the tabs as they are.
                    if (SingleManager.getUserInfo().isLogin) {
                        refreshCryptosTab()
                    }
                }
            })

        // Runs while currentTag is still "", so the open-account check inside cannot trigger a
        // click here.
        refreshCryptosTab()
    }

    /**
     * Lets later navigation force the cryptos tab on an existing instance. Other values are
     * ignored.
     */
    override fun jumpTag(jumpTab: String) {
        if (jumpTab == "trade_cryptos") {
            mViewBinding.tvCrypto.performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setStatusBarColor(
            mActivity,
            android.R.color.transparent
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the badge that initBaseView attached to the message icon.
        MessageCenter.getInstance().removeBadge(mViewBinding.ivMessage)
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            // The refresh below runs at once. On a successful status response with trade login
            // kept, fetchTradeStatus refreshes a second time.
            fetchTradeStatus()
            mViewBinding.refreshView.refresh(true)
            PageReporter.onPageVisible(this, 4)
        }
    }

}
