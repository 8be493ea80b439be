/*
 * Hosts the market screen: a toolbar with search and message entry points sits above a tab strip
 * bound to a pager of market pages. onCreate fills the parallel titles and fragments lists before
 * initBaseView builds the pager, so the adapter reads complete lists. An index in one list must
 * match the same index in the other. The optional last tab exists only when the smart-picks
 * feature is supported.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentMarketContainerBinding;
import com.fentalor.stock.module.quote.search.SearchAllActivity;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import app.message.MessageCenter;

import com.jakewharton.rxbinding4.view.RxView;

import theme.DrawableLoader;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MarketContainerFragment extends BaseBindFragment<FragmentMarketContainerBinding> {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        int statusBarHeight = UIUtil.getStatusBarHeight(mActivity);
        View toolBar = mViewBinding.toolbar;
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent);
        // The status bar is made transparent, so the toolbar's top padding grows by the status bar
        // height to keep its content below the bar.
        toolBar.setPadding(toolBar.getPaddingLeft(), toolBar.getPaddingTop() + statusBarHeight, toolBar.getPaddingRight(), toolBar.getPaddingBottom());

        // Only the first search click in each 500 ms is handled, so rapid taps open one search
        // screen.
        RxView.clicks(rootView.findViewById(R.id.iv_search)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(this::onSearchClicked);
        mViewBinding.messageIcon.setOnClickListener(this::onMessageClicked);
        // The badge attached here is removed again in onDestroy.
        MessageCenter.getInstance().showBadgeAt(mViewBinding.messageIcon, 0, 2);

        setupViewPager();
    }

    private void onMessageClicked(View view) {
        MessageCenterActivity.openMessageCenter((BaseActivity) mActivity);
    }

    private void setupViewPager() {
        mViewBinding.viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        mViewBinding.tabLayout.setAlwaysBold(true);
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, PasswordEncryptor.encrypt(TAG));
        initPages();
    }


    private void onSearchClicked(Unit event) {
        SearchAllActivity.start(mActivity);
    }

    private void initPages(){
        titles.add(ResUtils.getTopString(R.string.market));
        Fragment marketsFragment = new MarketsFragment();
        // Only the first page receives this fragment's arguments.
        marketsFragment.setArguments(getArguments());
        fragments.add(marketsFragment);
        titles.add(ResUtils.getTopString(R.string.market_connect));
        fragments.add(new CNSharesFragment());
        titles.add(ResUtils.getTopString(R.string.market_warrant));
        fragments.add(new MarketWarrantFragment());
        titles.add(ResUtils.getTopString(R.string.market_us));
        fragments.add(new UsMarketFragment());

        // The fifth tab is added only when the feature is supported; getCount follows the list
        // size.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_ICON)) {
            titles.add(ResUtils.getTopString(R.string.stock_king));
            fragments.add(new SmartAdviserFragment());
        }

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            // Only the current page is moved to the resumed state; the other pages stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int p) {
            return fragments.get(p);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().removeBadge(mViewBinding.messageIcon);
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            // Each time this page becomes visible, the status bar icons are matched to the current
            // day or night theme.
            if (DrawableLoader.getInstance().isDayMode()) {
                UIUtil.lightMode(mActivity);
            } else {
                UIUtil.darkMode(mActivity);
            }
        }
    }
}
