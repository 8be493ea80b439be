/*
 * Inflates or wraps the news layout and exposes its root LinearLayout with a YxSlidingTabLayout
 * and a ViewPager. inflate always delegates to bind. bind finds both views with findViewById on
 * the root and passes them to the constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.YxSlidingTabLayout;

/**
 * Binding for R.layout.fragment_news: the tab strip over the pager of news pages.
 */
public final class FragmentNewsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final YxSlidingTabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;

    private FragmentNewsBinding(@NonNull LinearLayout rootView, @NonNull YxSlidingTabLayout tabLayout,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching returns the layout's own root for bind's cast; parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNewsBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout or this cast throws. findViewById also tests the root
        // itself, not only its descendants.
        return new FragmentNewsBinding((LinearLayout) rootView, rootView.findViewById(R.id.tab_layout),
                rootView.findViewById(R.id.view_pager));
    }
}
