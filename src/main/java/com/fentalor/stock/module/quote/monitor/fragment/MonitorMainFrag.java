/*
 * Hosts four pages in the view pager and chooses which one opens first. The holdings and watchlist
 * page opens when either list has stocks, otherwise the host activity's default tab. When a tab is
 * selected it checks whether the host's MonitorElfBean names a tab of the selected page. If so, it
 * selects that tab on the page's own tab layout after a short delay.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Arrays;
import java.util.List;

import monitorhost.MonitorHostActivity;
import optstock.OptStockManager;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 行情tab的主页（包括港股、美股、沪深、自选、持仓多个子页面）
 */
public class MonitorMainFrag extends MonitorBaseFrag {
    /**
     * Each page fragment is created on its first getItem call and then reused, so getItem in
     * onTabSelect returns the same instance the pager shows.
     */
    private MonitorHkFrag hkFrag;
    private MonitorUsFrag usFrag;
    private MonitorHsFrag hsFrag;
    private MonitorOptAndHoldFrag optAndHoldFrag;

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        // 根据自选股和持仓股票的情况确定默认打开的子页面
        List<Stock> holdStockList = SingleManager.getOptStockManager().getStocks(OptStockManager.HOLD_GROUP);
        // Group 0 is read as the second stock list in the check below.
        List<Stock> optStockList = SingleManager.getOptStockManager().getStocks(0);
        if ((holdStockList != null && !holdStockList.isEmpty())
                || (optStockList != null && !optStockList.isEmpty())) {
            // Index 3 is the MonitorOptAndHoldFrag page of initViewPager.
            viewPager.setCurrentItem(3);
        } else {
            if (mActivity instanceof MonitorHostActivity) {
                // Outside MonitorHostActivity no page is set here, and the pager keeps its current
                // item.
                viewPager.setCurrentItem(((MonitorHostActivity) mActivity).getDefaultTab());
            }
        }
    }

    @Override
    protected void initTabLayout() {
        super.initTabLayout();
        ((LinearLayout.LayoutParams) tabLayout.getLayoutParams()).setMargins(0, 0, 0, UIUtil.dip2px(9.0F));
        tabLayout.setTextUnselectColor(ResUtils.getTopColor(R.color.monitor_second_text_Color));
        tabLayout.setIndicatorColor(ResUtils.getTopColor(R.color.colorAccent));
        tabLayout.setIndicatorHeight(2.0F);
        tabLayout.setIndicatorWidth(28.0F);
        tabLayout.setUnderlineColor(ResUtils.getTopColor(R.color.dividerColor));
        tabLayout.setUnderlineHeight(1.0F);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mActivity instanceof MonitorHostActivity) {
                    // 检查是否存在一键精灵（或者精灵跳转）过来需要定位的特殊tab
                    MonitorElfBean elfBean = ((MonitorHostActivity) mActivity).getMonitorBean();
                    // Without a target tab name nothing is done, so ordinary tab switches are
                    // unaffected.
                    if (elfBean == null || TextUtils.isEmpty(elfBean.getTabName())) return;
                    // 检查指定精灵需要定位的tab是否属于当前选中的列表中
                    Fragment fragment = pagerAdapter.getItem(position);
                    // Only pages extending MonitorMarketBaseFrag expose getMarketTabs and an inner
                    // tabLayout.
                    if (!(fragment instanceof MonitorMarketBaseFrag)) return;
                    List tabs = Arrays.asList(((MonitorMarketBaseFrag) fragment).getMarketTabs());
                    // The name must be one of that page's tab titles, which also keeps the indexOf
                    // in selectInTab from being -1.
                    if (!tabs.contains(elfBean.getTabName())) return;
                    // 延时对当前打开的Fragment，定位指定tab
                    viewPager.postDelayed(() -> selectInTab(fragment, tabs, elfBean), 200L);
                }
            }

            // The inner tabLayout may not exist yet, so it is checked for null; any exception is
            // logged instead of being thrown from the posted runnable.
            private void selectInTab(Fragment fragment, List tabs, MonitorElfBean elfBean) {
                try {
                    if (((MonitorMarketBaseFrag) fragment).tabLayout != null) {
                        ((MonitorMarketBaseFrag) fragment).tabLayout
                                .setCurrentTab(tabs.indexOf(elfBean.getTabName()));
                    }
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void initViewPager() {
        // Lets the user swipe between the market pages.
        viewPager.setScroll(true);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Matches the four cases of getItem below, so the default branch is not used by
                // the pager.
                return 4;
            }

            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        if (hkFrag == null) {
                            hkFrag = new MonitorHkFrag();
                        }
                        return hkFrag;
                    case 1:
                        if (usFrag == null) {
                            usFrag = new MonitorUsFrag();
                        }
                        return usFrag;
                    case 2:
                        if (hsFrag == null) {
                            hsFrag = new MonitorHsFrag();
                        }
                        return hsFrag;
                    case 3:
                        if (optAndHoldFrag == null) {
                            optAndHoldFrag = new MonitorOptAndHoldFrag();
                        }
                        return optAndHoldFrag;
                    default:
                        if (hkFrag == null) {
                            hkFrag = new MonitorHkFrag();
                        }
                        return hkFrag;
                }
            }
        };
    }

    @Override
    public String[] getMarketTabs() {
        // Tab titles come from a string array resource, so their order must follow the page order
        // in getItem.
        return ResUtils.getTopStringArray(R.array.monitor_main_tabs);
    }
}
