/*
 * Hosts the IPO center screen: a tab strip over a pager of IPO list fragments, inside a
 * pull-to-refresh layout. setupTabs builds three parallel lists of titles, tab types and
 * fragments. Feature switches decide which entries go in, but the subscribing tab is always
 * present. The tab type given at start is mapped to its position. A pull-to-refresh asks the
 * visible fragment to reload if it is Refreshable, and that fragment stops the spinner by calling
 * onRefreshFinished or onRefreshFailed through LoadingHost.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ActivityNewStockCenterBinding;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseBindActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

import topic.TopicManager;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class NewStockCenterActivity extends BaseBindActivity<ActivityNewStockCenterBinding> implements LoadingHost,
OnRefreshListener {
    private TabPagerAdapter pagerAdapter;
    /**
     * Parallel to tabTypes and the adapter's fragment list: entry i in each describes the same
     * tab, so all three must be added to together.
     */
    private List tabTitles;
    /**
     * Type 0 goes with SendTableFragment, 1 with SubscribeFragment, 2 with WaitingListFragment and
     * 3 with ListedFragment. Types stay fixed, while positions shift when feature-gated tabs are
     * left out.
     */
    private List tabTypes;
    private int selectedIndex;
    private boolean hasLoaded = false;

    /**
     * defaultIndex is a tab type, not a position, and setupTabs converts it with indexOfTabType.
     * So start(context, 1) lands on the subscribing tab even when the type 0 tab is absent.
     */
    public static void start(Context context, int defaultIndex) {
        Intent intent = new Intent(context, NewStockCenterActivity.class);
        intent.putExtra("defaultIndex", defaultIndex);
        context.startActivity(intent);
    }

    public static void startDefault(Context context) {
        start(context, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_center;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.subscribe_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewActivity.start(NewStockCenterActivity.this, "",
                        HttpDomainPath.buildWebUrl(String
                                .format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", "hk")));
            }
        });
        View calenderView = findViewById(R.id.ipo_calender_layout);
        // When IPO_HK_CALENDAR is off, the calendar entry is hidden with GONE, which removes it
        // from the layout rather than only disabling it.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_HK_CALENDAR)) {
            calenderView.setVisibility(View.VISIBLE);
            calenderView.setOnClickListener(this::openNewStockCalendar);
        } else {
            calenderView.setVisibility(View.GONE);
        }
        mViewBinding.refreshLayout.setEnableLoadMore(false);
        mViewBinding.refreshLayout.setOnRefreshListener(this);
        // Four is the most tabs setupTabs can add, so the fragment of every tab stays alive once
        // created.
        mViewBinding.viewPager.setOffscreenPageLimit(4);
        mViewBinding.viewPager.setScroll(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTabs();

        TopicManager.getInstance().subscribe("msg_ipo_");
    }

    private void setupTabs() {
        tabTitles = new ArrayList();
        tabTypes = new ArrayList();

        // Only SubscribeFragment is added without a feature check, so the pager always has at
        // least one page.
        List fragments = new ArrayList();
        if (isFeatureSupported(Feature.IPO_HK_PENDINGISSUANCE)) {
            tabTitles.add(ResUtils.getTopString(R.string.ecm_had_committed_table));
            tabTypes.add(Integer.valueOf(0));
            fragments.add(new SendTableFragment());
        }

        tabTitles.add(ResUtils.getTopString(R.string.subscribing));
        tabTypes.add(Integer.valueOf(1));
        fragments.add(new SubscribeFragment());

        if (isFeatureSupported(Feature.IPO_HK_PENDINGLISTING)) {
            tabTitles.add(ResUtils.getTopString(R.string.waiting_list));
            tabTypes.add(Integer.valueOf(2));
            fragments.add(new WaitingListFragment());
        }

        if (isFeatureSupported(Feature.IPO_HK_LISTED)) {
            tabTitles.add(ResUtils.getTopString(R.string.launched));
            tabTypes.add(Integer.valueOf(3));
            fragments.add(new ListedFragment());
        }

        // When the app language type equals 3, the tabs change from equal widths to a padding of
        // 10.
        if (Global.getAppLangType() == 3) {
            mViewBinding.tabLayout.setTabSpaceEqual(false);
            mViewBinding.tabLayout.setTabPadding(10.0F);
        }

        // A missing extra defaults to type 1. With types [1, 2, 3] that gives index 0, while an
        // absent type such as 0 gives -1 and falls back to the first tab.
        selectedIndex = indexOfTabType(getIntent().getIntExtra("defaultIndex", 1));
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPager.setAdapter(pagerAdapter);
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager, (String[]) tabTitles.toArray(new String[0]));
        mViewBinding.viewPager.setCurrentItem(selectedIndex);
        mViewBinding.tabLayout.setCurrentTab(selectedIndex);
    }

    /**
     * Linear search that maps a tab type to its current position. It returns -1 before setupTabs
     * has created the list, or when a feature switch left that type out.
     */
    private int indexOfTabType(int tabType) {
        if (tabTypes == null) {
            return -1;
        }
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tabType == ((Integer) tabTypes.get(i)).intValue()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshCurrentFragment();
    }

    @Override
    public void onRefreshFinished() {
        mViewBinding.refreshLayout.finishRefresh();
    }

    @Override
    public void onRefreshFailed() {
        mViewBinding.refreshLayout.finishRefresh();
    }

    /**
     * Lets a tab be renamed by its type. Unknown types and indexes past the strip's tab count are
     * ignored, and the stored title is kept in step with the one shown.
     */
    public void updateTabTitle(int tabType, String title) {
        int index = indexOfTabType(tabType);
        if (index < 0) {
            return;
        }

        if (index < mViewBinding.tabLayout.getTabCount()) {
            tabTitles.set(index, title);
            mViewBinding.tabLayout.getTitleView(index).setText(title);
        }
    }

    /**
     * Pager adapter over the fixed fragment list built in setupTabs; getItem returns those same
     * instances rather than creating new ones.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List fragments) {
            super(fragmentManager);
            this.fragments = new ArrayList();
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each fragment's hash code, and FragmentPagerAdapter uses them to
            // tag and later find the fragment it has added.
            return ((Fragment) fragments.get(position)).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments still in the list keep their index. Any other object gets POSITION_NONE,
            // so the pager drops it on notifyDataSetChanged.
            if (fragments.contains(object)) {
                return fragments.indexOf(object);
            }
            // POSITION_NONE
            return -2;
        }
    }

    private void refreshCurrentFragment() {
        Fragment fragment = pagerAdapter.getItem(mViewBinding.viewPager.getCurrentItem());
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refreshData();
        }
    }

    private boolean isFeatureSupported(Feature feature) {
        return SingleManager.getFeatureStrategy().isSupportFeature(feature);
    }

    private void openNewStockCalendar(View view) {
        CommonWebViewActivity.start(this, "",
                HttpDomainPath.buildWebUrl(String.format("/webapp/hz-stock/new-stock-calendar.html")));
    }
}
