/*
 * Inflates or wraps the market container layout and exposes its root LinearLayout with a toolbar
 * LinearLayout, a YxSlidingTabLayout, a message ImageView and a ViewPager. inflate always
 * delegates to bind. bind resolves the four children with findViewById on the root and passes them
 * straight to the constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.YxSlidingTabLayout;

/**
 * Binding for R.layout.fragment_market_container: the tab row with search and message icons over
 * the market pages.
 */
public final class FragmentMarketContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout toolbar;
    @NonNull
    public final YxSlidingTabLayout tabLayout;
    @NonNull
    public final ImageView messageIcon;
    @NonNull
    public final ViewPager viewPager;

    private FragmentMarketContainerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout toolbar,
            @NonNull YxSlidingTabLayout tabLayout, @NonNull ImageView messageIcon, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.messageIcon = messageIcon;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMarketContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout's own root rather than parent, which bind
        // needs for its cast; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_market_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMarketContainerBinding bind(@NonNull View rootView) {
        // Arguments must follow the constructor's order: toolbar, tab layout, message icon, pager.
        // Each findViewById result takes its type from the matching parameter, so a view of
        // another type at one of these ids raises ClassCastException here.
        return new FragmentMarketContainerBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.tab_layout),
                rootView.findViewById(R.id.message_icon),
                rootView.findViewById(R.id.view_pager));
    }
}
