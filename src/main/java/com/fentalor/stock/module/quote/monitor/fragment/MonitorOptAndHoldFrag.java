/*
 * Hosts two MonitorOptStockFrag pages behind tabs. The base class reads the tab titles, calls
 * initViewPager and sets its adapter, after which this class picks the starting tab. Pages are
 * created lazily and cached in pages. Each page gets market "optional" and its watchlist group
 * from GROUPS as arguments.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

import monitorhost.MonitorHostActivity;

/**
 * Signals of the watchlist's stocks and of the held stocks, one tab each; the host names the tab
 * to start on.
 */
public class MonitorOptAndHoldFrag extends MonitorMarketBaseFrag {
    /** Watchlist group of each tab: the default group and the held stocks. */
    private static final int[] GROUPS = {0, 4};
    /**
     * Index-aligned with GROUPS, so position 0 is group 0 and position 1 is group 4.
     */
    private final MonitorOptStockFrag[] pages = new MonitorOptStockFrag[GROUPS.length];

    @Override
    protected String getMarket() {
        return "optional";
    }

    @Override
    public String[] getMarketTabs() {
        return ResUtils.getTopStringArray(R.array.monitor_opt_hold_tabs);
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        // Only a MonitorHostActivity names a starting tab; under any other host the pager stays on
        // the first tab.
        if (mActivity instanceof MonitorHostActivity) {
            int tab = ((MonitorHostActivity) mActivity).getOptHoldSubTab();
            // Runs after super has set the adapter, so the position is valid. An out-of-range
            // value such as -1 or 2 falls back to 0.
            viewPager.setCurrentItem(tab >= 0 && tab < GROUPS.length ? tab : 0);
        }
    }

    @Override
    protected void initViewPager() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return GROUPS.length;
            }

            @Override
            public Fragment getItem(int position) {
                // A page is built once per position and reused. Its arguments are handed to
                // initialization.
                if (pages[position] == null) {
                    Bundle args = new Bundle();
                    args.putString("market", getMarket());
                    args.putInt("group", GROUPS[position]);
                    pages[position] = new MonitorOptStockFrag();
                    pages[position].initialization(args);
                }
                return pages[position];
            }
        };
    }
}
