/*
 * Base for market pages: onCreate stores the subclass's getMarket value in market. initTabLayout
 * pads and styles each tab title, and on tab selection records the tab name in
 * MonitorHostActivity. It then reloads the sub-fragment at the pager's current index, which must
 * be a MonitorSubBaseFrag.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import monitorhost.MonitorHostActivity;

import com.flyco.tablayout.listener.OnTabSelectListener;

public abstract class MonitorMarketBaseFrag extends MonitorBaseFrag {
    protected String market;

    @Override
    protected void initTabLayout() {
        super.initTabLayout();
        // Gives each title 17 dp horizontal and 4 dp vertical padding plus a selector background.
        for (int i = 0; i < tabs.length; i++) {
            TextView tv = tabLayout.getTitleView(i);
            tv.setPadding(UIUtil.dip2px(17.0F), UIUtil.dip2px(4.0F), UIUtil.dip2px(17.0F), UIUtil.dip2px(4.0F));
            tv.setBackgroundResource(R.drawable.selector_bg_monitor_sub_page_title);
        }
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The length check keeps a position beyond the titles from indexing past the
                // array.
                if (mActivity instanceof MonitorHostActivity && tabs.length > position) {
                    ((MonitorHostActivity) mActivity).setSelectedTab(tabs[position]);
                }
                int cur_index = viewPager.getCurrentItem();
                // The cast fails unless each pager item is a MonitorSubBaseFrag.
                MonitorSubBaseFrag fragment = (MonitorSubBaseFrag) pagerAdapter.getItem(cur_index);
                fragment.reload();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        market = getMarket();
    }

    protected abstract String getMarket();

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
    }
}
