/*
 * Hosts the information screen: a title bar with search, a message badge and up to three tab
 * titles above one container that shows a single child page. Tab clicks and showFastNews all go
 * through selectTab, which swaps the container content and updates the title selection. currentTab
 * and currentFragment record what is showing. The recommend and course titles are shown or hidden
 * once in initBaseView, before the first selectTab("news"), so the selection logic can read their
 * visibility.
 */
package com.fentalor.stock.module.information.fragment

import android.view.View
import app.message.MessageCenter
import com.fentalor.stock.databinding.FragmentNewsInformationBinding
import com.fentalor.stock.module.quote.search.SearchAllActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import feature.FeatureChecker
import theme.DrawableLoader
import tracking.PageTracker

/**
 * 资讯页，通过顶栏在快讯、推荐、课程三个子页面之间切换，每次只显示一个子 Fragment。
 */
class NewsInformationFragment : BaseBindFragment<FragmentNewsInformationBinding>() {
    /**
     * Null until the first selectTab, so the initial "news" call is not skipped as a repeat.
     */
    private var currentTab: String? = null
    /**
     * The page last placed in the container, which showFastNews checks.
     */
    private var currentFragment: BaseFragment? = null

    override fun initBaseView(contentView: View) {
        super.initBaseView(contentView)
        // The title bar's top padding grows by this height. For example, 8 px plus a 63 px status
        // bar gives 71 px, so its contents clear the transparent status bar.
        val statusBarHeight = UIUtil.getStatusBarHeight(mActivity)
        val firstView = mViewBinding.titleBar.container
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
        // 设置padding，将内容向下移动
        firstView.setPadding(
            firstView.paddingLeft, firstView.paddingTop + statusBarHeight,
            firstView.paddingRight, firstView.paddingBottom
        )
        mViewBinding.titleBar.search.setOnClickListener { onSearchClick(it) }
        mViewBinding.titleBar.message.setOnClickListener { openMessageCenter(it) }
        // The badge stays on this view until onDestroy removes it.
        MessageCenter.getInstance().showBadgeAt(mViewBinding.titleBar.message, 0, 2)
        val rank = mViewBinding.titleBar.titleRecommend
        // A hidden title keeps its click listener but cannot be tapped.
        rank.visibility = if (FeatureChecker.isSupportFeature(Feature.NEWS_RECOMMENDATION))
            View.VISIBLE else View.GONE
        val course = mViewBinding.titleBar.titleCourse
        course.visibility = if (FeatureChecker.isSupportFeature(Feature.COURSE_MAIN))
            View.VISIBLE else View.GONE
        mViewBinding.titleBar.titleNews.setOnClickListener { onNewsTabClick(it) }
        mViewBinding.titleBar.titleRecommend.setOnClickListener { onRecommendTabClick(it) }
        mViewBinding.titleBar.titleCourse.setOnClickListener { onCourseTabClick(it) }
        selectTab("news")
    }

    /**
     * Each time the page becomes visible, the status bar style is reapplied to match the theme and
     * the view is tracked.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            if (DrawableLoader.getInstance().isLightMode()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
            PageTracker.track(this, 3)
        }
    }

    private fun onSearchClick(view: View) {
        SearchAllActivity.start(mActivity)
    }

    private fun openMessageCenter(view: View) {
        MessageCenterActivity.openMessageCenter(mActivity as BaseActivity)
    }

    private fun onNewsTabClick(view: View) {
        selectTab("news")
    }

    private fun onRecommendTabClick(view: View) {
        selectTab("recommend")
    }

    private fun onCourseTabClick(view: View) {
        selectTab("course")
    }

    /**
     * 切到快讯 Tab；若当前已是快讯页，则切到其中的快讯子 Tab。
     */
    fun showFastNews() {
        val fragment = currentFragment
        // Already on the news page, so it scrolls within it. Otherwise a new NewsMainFragment is
        // created, but nothing scrolls it to fast news in this call.
        if (fragment is NewsMainFragment) {
            fragment.scrollToFastNews()
        } else {
            selectTab("news")
        }
    }

    private fun selectTab(tabName: String) {
        // Tapping the current tab again keeps the existing page and its state.
        if (currentTab == tabName) {
            return
        }
        currentTab = tabName

        val transaction = childFragmentManager.beginTransaction()
        // Any name other than "recommend" or "course" falls back to the news page.
        val fragment: BaseBindFragment<*> = if (tabName == "recommend") {
            NewsRecommendFragment()
        } else if (tabName == "course") {
            NewsCourseFragment()
        } else {
            NewsMainFragment()
        }
        // Each switch creates a new page and replace drops the old one, so returning to a tab
        // loads it from scratch.
        transaction.replace(mViewBinding.fragmentContainer.id, fragment)
        // Allows a switch after the state has been saved without throwing, though that switch may
        // be lost on restore.
        transaction.commitAllowingStateLoss()
        currentFragment = fragment

        // A hidden news or recommend title is never marked selected.
        mViewBinding.titleBar.titleNews.isSelected = "news" == tabName &&
                mViewBinding.titleBar.titleNews.visibility == View.VISIBLE
        mViewBinding.titleBar.titleRecommend.isSelected = "recommend" == tabName &&
                mViewBinding.titleBar.titleRecommend.visibility == View.VISIBLE
        mViewBinding.titleBar.titleCourse.isSelected = "course" == tabName
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageCenter.getInstance().removeBadge(mViewBinding.titleBar.message)
    }

    companion object
}
