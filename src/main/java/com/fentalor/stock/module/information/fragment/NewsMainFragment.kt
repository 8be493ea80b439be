/*
 * Builds the news page's tabs from feature switches and shows them in a pager with a tab strip.
 * initBaseView fills matching title and page lists in a fixed order, then binds the lazily created
 * adapter, which reads those lists directly. scrollToFastNews searches the adapter's pages for the
 * fast-news page and selects it.
 */
package com.fentalor.stock.module.information.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentNewsBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import theme.DrawableLoader
import tracking.PageTracker

/**
 * 快讯页，按功能开关组合子 Tab。
 */
class NewsMainFragment : BaseBindFragment<FragmentNewsBinding>() {
    /**
     * Title and page lists are always appended in pairs, so index i names page i.
     */
    private val titles: MutableList<String> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Lazy, so childFragmentManager is only used once the adapter is first needed, in initBaseView
     * or scrollToFastNews.
     */
    private val adapter: NoStorePageAdapter by lazy {
        object : NoStorePageAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            override fun getCount(): Int {
                return fragments.size

            }
        }
    }

    override fun initBaseView(contentView: View) {
        super.initBaseView(contentView)
        val strategy = SingleManager.getFeatureStrategy()
        // If any of the three markets is enabled, the fast-news tab comes first.
        if (strategy.isSupportFeaturesOr(Feature.NEWS_FAST_HK, Feature.NEWS_FAST_US,
                Feature.NEWS_FAST_CN)) {
            titles.add(ResUtils.getString(R.string.fast_news))
            fragments.add(WeekNewsFragment())
        }
        // The recommend tab and the optional-stock tab are always added. With only NEWS_US on, the
        // tabs are recommend, US, optional stock: 3 pages.
        titles.add(ResUtils.getString(R.string.tab_news_title))
        fragments.add(RecommendMainFragment())
        if (strategy.isSupportFeature(Feature.NEWS_US)) {
            titles.add(ResUtils.getString(R.string.tab_news_us))
            // The number passed to newInstance is the only thing that tells this flash page apart
            // from the one below.
            fragments.add(RecommendNewsFlash.newInstance(1002))
        }
        if (strategy.isSupportFeature(Feature.NEWS_CN)) {
            titles.add(ResUtils.getString(R.string.tab_news_cn))
            fragments.add(RecommendNewsFlash.newInstance(1003))
        }
        if (strategy.isSupportFeaturesOr(Feature.NEWS_CALENDAR_HK, Feature.NEWS_CALENDAR_US,
                Feature.NEWS_CALENDAR_CN)) {
            titles.add(ResUtils.getString(R.string.information_calendar))
            fragments.add(EcoCalendarFragment())
        }
        titles.add(ResUtils.getString(R.string.optional_stock))
        fragments.add(OptionalNewsFragment())
        mViewBinding.viewPager.adapter = adapter
        // Every tab page is kept alive once created.
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
    }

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

    fun scrollToFastNews() {
        val count = adapter.count
        // Returns when there are no pages, for example before initBaseView has filled the lists.
        if (count == 0) {
            return
        }
        for (index in 0 until count) {
            val fragment = adapter.getItem(index)
            // Found by type rather than fixed index. If the fast-news feature is off, the loop
            // ends without changing the page.
            if (fragment is WeekNewsFragment) {
                mViewBinding.viewPager.currentItem = index
                return
            }
        }
    }

}
