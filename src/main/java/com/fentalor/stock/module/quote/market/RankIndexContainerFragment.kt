/*
 * Hosts the market ranking tabs in a ViewPager with a sliding tab strip, one child ranking
 * fragment per tab. getBundleData reads market and isNorth, then fills the fragments and titles
 * lists. The two lists must stay index-aligned because TypeAdapter reads both by the same
 * position. Every child receives the same market, and all but the upper-limit tab also get the
 * direction. With isNorth true there are five tabs, otherwise three; initBaseView then attaches
 * the adapter through the child fragment manager and links the tab strip to the pager.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils as ResourceStrings
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.base.BaseFragment
import java.util.ArrayList

/**
 * 市场行情排行榜容器 Fragment
 */
class RankIndexContainerFragment : BaseFragment() {

    /**
     * 标签布局
     */
    private var tabLayout: YxSlidingTabLayout? = null

    /**
     * 视图页面
     */
    private var viewPager: ViewPager? = null

    /**
     * 子Fragment列表
     */
    val fragments = ArrayList<RankFragment<*>>()

    /**
     * 标题列表
     */
    val titles = ArrayList<String>()

    /**
     * 市场类型
     */
    private var market: String = "hs"

    /**
     * 是否北向
     */
    private var isNorth: Boolean = true

    /**
     * 获取布局ID
     */
    override fun getLayoutId(): Int = R.layout.fragment_rank_index_container

    /**
     * 获取Bundle数据
     */
    override fun getBundleData() {
        super.getBundleData()
        // Missing arguments default to the hs market and north direction.
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
        
        // 根据市场类型和是否北向创建相应的Fragment
        fragments.add(RankByFlowsFragment.create(market, isNorth))
        fragments.add(RankByRocFragment.create(market, isNorth))
        fragments.add(RankByTurnOverFragment.create(market, isNorth))
        
        // 设置标题
        titles.add(ResourceStrings.getString(mActivity, R.string.net_capital_flow))
        titles.add(ResourceStrings.getString(mActivity, R.string.top_gainers))
        titles.add(ResourceStrings.getString(mActivity, R.string.top_trade_amount))
        
        // 如果是北向，添加ETF排行榜和涨停预警
        if (isNorth) {
            // Inserting at index 1 shifts the later tabs right, giving the order flows, ETF,
            // gainers, trade amount, upper-limit warning; the title is inserted at the same index
            // to keep both lists aligned.
            fragments.add(1, CNETFRankFragment.create(market, isNorth))
            titles.add(1, ResourceStrings.getTopString(R.string.etf_all))
            
            // The warning tab is created from the market alone.
            fragments.add(UpperLimitWarnFragment.create(market))
            titles.add(ResourceStrings.getString(mActivity, R.string.index_upper_limit_warn))
        }
    }

    /**
     * 初始化基础视图
     */
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager)
        
        setupViewPager()
    }

    /**
     * 设置视图页面
     */
    private fun setupViewPager() {
        // childFragmentManager ties the pages to this fragment's own fragment manager.
        viewPager?.adapter = TypeAdapter(childFragmentManager)
        tabLayout?.setViewPager(viewPager)
    }

    /**
     * 类型适配器
     */
    inner class TypeAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getPageTitle(position: Int): String {
            return titles[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns the instances built in getBundleData rather than creating new ones.
         */
        override fun getItem(position: Int): RankFragment<*> {
            return fragments[position]
        }
    }

    /**
     * 创建实例的静态方法
     */
    companion object {
        /**
         * The arguments are read back in getBundleData.
         */
        fun newInstance(market: String, isNorth: Boolean): RankIndexContainerFragment {
            return RankIndexContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("market", market)
                    putBoolean("isNorth", isNorth)
                }
            }
        }
    }
}
