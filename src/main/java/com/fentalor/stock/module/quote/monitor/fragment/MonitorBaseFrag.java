package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.views.ScrollViewPager;
import com.yx.basic.base.BaseFragment;

/**
 * A row of tabs over a pager of pages. Subclasses name the tab titles and build the pager's
 * adapter; the tabs are laid out once the adapter is set.
 */
public abstract class MonitorBaseFrag extends BaseFragment {
    protected SlidingTabLayout tabLayout;
    protected ScrollViewPager viewPager;
    protected FragmentPagerAdapter pagerAdapter;
    protected String[] tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_base;
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        tabLayout = contentView.findViewById(R.id.monitor_tab_layout);
        viewPager = contentView.findViewById(R.id.monitor_view_pager);
        tabs = getMarketTabs();
        initViewPager();
        viewPager.setAdapter(pagerAdapter);
        initTabLayout();
    }

    protected void initTabLayout() {
        tabLayout.setViewPager(viewPager, tabs);
    }

    /** Builds pagerAdapter. */
    protected abstract void initViewPager();

    public abstract String[] getMarketTabs();
}
