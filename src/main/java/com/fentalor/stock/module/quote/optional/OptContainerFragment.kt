/*
 * Hosts the optional-stock area under a title bar with search, message and up to two tabs,
 * swapping a child fragment into layout_container as the tabs are tapped. switchTab keeps the
 * active tag in currentTag, creates a fresh fragment for each change and updates the tabs'
 * selected states. The intraday tab is shown only when Feature.ORDER_DAYMARGIN_HK is enabled. The
 * message button's badge is attached in initBaseView and removed in onDestroy. The status bar icon
 * mode follows the theme whenever the fragment becomes visible.
 */
package com.fentalor.stock.module.quote.optional

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionalContainerBinding
import com.fentalor.stock.module.quote.search.SearchAllActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import feature.FeatureChecker
import app.message.MessageCenter
import theme.DrawableLoader

class OptContainerFragment : BaseBindFragment<FragmentOptionalContainerBinding>() {

    private var currentTag: String? = null

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        // The status bar is made transparent, so the title bar's top padding grows by the status
        // bar height to keep its content below it.
        val statusHeight = UIUtil.getStatusBarHeight(mActivity)
        mViewBinding.titleBar.container.run {
            UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
            setPadding(paddingLeft, paddingTop + statusHeight, paddingRight, paddingBottom)
        }

        mViewBinding.titleBar.titleOptional.setText(R.string.optional_stock)

        mViewBinding.titleBar.searchButton.setOnClickListener {
            SearchAllActivity.start(requireContext())
        }
        mViewBinding.titleBar.messageButton.setOnClickListener {
            MessageCenterActivity.openMessageCenter(mActivity as BaseActivity)
        }
        MessageCenter.getInstance().showBadgeAt(mViewBinding.titleBar.messageButton, 0, 2)
        mViewBinding.titleBar.titleIntraday.visibility = if (FeatureChecker.isEnabled(Feature.ORDER_DAYMARGIN_HK))
            View.VISIBLE
        else
            View.GONE


        mViewBinding.titleBar.titleOptional.setOnClickListener {
            switchTab("FRAGMENT_TAG_OPT_STOCK")
        }
        mViewBinding.titleBar.titleIntraday.setOnClickListener {
            switchTab("FRAGMENT_TAG_INTRADAY_STOCK")
        }
        // currentTag starts null, so this first call always installs the optional-stock fragment.
        switchTab("FRAGMENT_TAG_OPT_STOCK")
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageCenter.getInstance().removeBadge(mViewBinding.titleBar.messageButton)
    }

    private fun switchTab(current: String) {
        // Tapping the already active tab does nothing, so its fragment is not recreated.
        if (currentTag == current) {
            return
        }
        currentTag = current
        val fragmentManager: FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Any tag other than the intraday one falls back to OptStockContainerFragment.
        val strategy = if (current == "FRAGMENT_TAG_OPT_STOCK") {
            OptStockContainerFragment.newInstance()
        } else {
            if (current == "FRAGMENT_TAG_INTRADAY_STOCK") {
                OptIntradayStockFragment.newInstance()
            } else {
                OptStockContainerFragment.newInstance()
            }
        }
        transaction.replace(R.id.layout_container, strategy)
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that the change may not be restored.
        transaction.commitAllowingStateLoss()
        // The optional tab is marked selected only while the intraday tab is visible, so with a
        // single tab neither title shows as selected.
        mViewBinding.titleBar.titleOptional.isSelected = current == "FRAGMENT_TAG_OPT_STOCK" && mViewBinding.titleBar.titleIntraday.visibility == View.VISIBLE
        mViewBinding.titleBar.titleIntraday.isSelected = current == "FRAGMENT_TAG_INTRADAY_STOCK"
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (isShowing) {
            if (DrawableLoader.getInstance().isLightTheme()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
        }
    }

    companion object {

        @JvmStatic
        fun createInstance(): OptContainerFragment {
            return OptContainerFragment()
        }
    }
}
