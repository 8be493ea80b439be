/*
 * Shows subscription records in a two-page pager: an HK web record page at position 0 and a US
 * record fragment at position 1. Above it sits a title bar with a message-center button. The
 * adapter and tab strip are set up on the first onStart, after initBaseView has found the views,
 * and the starting page is clamped to 0 or 1. Selecting a tab refreshes that page when it is
 * Refreshable. The badge that setupTitleBar adds to the title bar's right view is removed again in
 * onDestroy.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.HkSubscribeRecordWebFragment;
import com.fentalor.stock.views.ScrollViewPager;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import app.message.MessageCenter;

import com.flyco.tablayout.listener.OnTabSelectListener;

@Deprecated
public class NewStockSubscribeRecordActivity extends BaseActivity {
    private TitleBar titleBar;
    private ScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RecordPagerAdapter pagerAdapter;
    private int defaultIndex;

    public static void start(Context context, int defaultIndex) {
        Intent intent = new Intent(context, NewStockSubscribeRecordActivity.class);
        intent.putExtra("defaultIndex", defaultIndex);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe_record;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setupTitleBar();
        tabLayout = (SlidingTabLayout) findViewById(R.id.news_tab);
        viewPager = (ScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScroll(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only 1 is kept; any other value, such as 5 or -1, becomes 0, so setCurrentItem always
        // gets one of the two pages.
        defaultIndex = getIntent().getIntExtra("defaultIndex", 0);
        if (defaultIndex != 1) {
            defaultIndex = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addBadge call that setupTitleBar made on the same right view.
        MessageCenter.getInstance().removeBadge(titleBar.getRightView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes this block run once. Later onStart calls, such as after returning
        // from the message center, keep the existing adapter and the selected page.
        if (pagerAdapter == null) {
            pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // The market_tab string array supplies one title per page, in the same order as
            // getItem's positions.
            tabLayout.setViewPager(viewPager, getResources().getStringArray(R.array.market_tab));
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    Fragment fragment = pagerAdapter.getItem(position);
                    if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refreshData();
                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });

            viewPager.setCurrentItem(defaultIndex);
        }
    }

    private void setupTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.us_entrance_ipo_records);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageCenter.getInstance().addBadge(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::onMessageClick);
    }

    private void onMessageClick(View view) {
        MessageCenterActivity.openMessageCenter(this);
    }

    class RecordPagerAdapter extends FragmentPagerAdapter {
        private UsSubscribeRecordFragment usFragment;
        private HkSubscribeRecordWebFragment hkFragment;

        public RecordPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is created once and cached, so getItem called from the tab
            // listener returns the same instance the pager shows. Positions other than 0 and 1
            // return null.
            switch (position) {
            case 0:
                if (hkFragment == null) {
                    hkFragment = new HkSubscribeRecordWebFragment();
                }
                return hkFragment;
            case 1:
                if (usFragment == null) {
                    usFragment = new UsSubscribeRecordFragment();
                }
                return usFragment;
            default:
                return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
