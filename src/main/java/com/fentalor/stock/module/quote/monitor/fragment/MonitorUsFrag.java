/*
 * Hosts the US-market monitor tabs in a pager. Each tab's fragment is created on first request and
 * cached in a field, so later requests return the same instance. Every tab receives a bundle whose
 * "market" entry is this container's market code.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

public class MonitorUsFrag extends MonitorMarketBaseFrag {
    private MonitorAllFrag allFrag;
    private MonitorIndustryFrag industryFrag;
    private MonitorIndexFrag indexFrag;
    private MonitorNewStockFrag newStockFrag;

    @Override protected String getMarket() {
        return "us";
    }

    @Override public String[] getMarketTabs() {
        return ResUtils.getTopStringArray(R.array.monitor_main_sub_tabs);
    }

    @Override protected void initViewPager() {
        // The count is fixed at four tabs: position 0 is all signals, 1 new stock, 2 industry and
        // 3 index.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override public int getCount() {
                return 4;
            }

            @Override public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("market", getMarket());
                switch (position) {
                    case 0:
                        if (allFrag == null) {
                            allFrag = new MonitorAllFrag();
                            allFrag.initialization(args);
                        }
                        return allFrag;
                    case 1:
                        if (newStockFrag == null) {
                            newStockFrag = new MonitorNewStockFrag();
                            newStockFrag.initialization(args);
                        }
                        return newStockFrag;
                    case 2:
                        if (industryFrag == null) {
                            industryFrag = new MonitorIndustryFrag();
                            industryFrag.initialization(args);
                        }
                        return industryFrag;
                    case 3:
                        if (indexFrag == null) {
                            indexFrag = new MonitorIndexFrag();
                            indexFrag.initialization(args);
                        }
                        return indexFrag;
                }
                // Any position outside 0–3 falls back to the cached all-signals fragment, so
                // getItem never returns null.
                if (allFrag == null) {
                    allFrag = new MonitorAllFrag();
                    allFrag.initialization(args);
                }
                return allFrag;
            }
        };
    }

}
