/*
 * Binds the new stock center layout's tab layout, refresh layout and view pager. inflate passes
 * the inflated root to bind. bind looks up the three views and passes them, with the cast root, to
 * the private constructor, which only stores them.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.ScrollViewPager;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for R.layout.activity_new_stock_center: the IPO tabs over their pages in a pull-to-refresh
 * layout.
 */
public final class ActivityNewStockCenterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final YxSlidingTabLayout tabLayout;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final ScrollViewPager viewPager;

    private ActivityNewStockCenterBinding(@NonNull LinearLayout rootView, @NonNull YxSlidingTabLayout tabLayout,
            @NonNull SmartRefreshLayout refreshLayout, @NonNull ScrollViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.refreshLayout = refreshLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewStockCenterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached, and parent only supplies layout params. parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_new_stock_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewStockCenterBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout or the cast throws. The lookups are passed on as
        // returned, so an absent id leaves its field null. The refresh layout's id is
        // refreshLayout, unlike the underscore-style ids of the other two.
        return new ActivityNewStockCenterBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.tab_layout),
                rootView.findViewById(R.id.refreshLayout),
                rootView.findViewById(R.id.view_pager));
    }
}
