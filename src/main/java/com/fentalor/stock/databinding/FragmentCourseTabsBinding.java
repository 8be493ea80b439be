/*
 * Inflates or wraps the course tabs layout, whose root is a StateLayout, and exposes a
 * YxSlidingTabLayout and a ViewPager found under it. inflate always goes through bind. bind
 * resolves both views with findViewById and hands them straight to the constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.fentalor.stock.views.state.StateLayout;

/**
 * Binding for R.layout.fragment_course_tabs: a tab per course category over their pager, in a
 * state view.
 */
public final class FragmentCourseTabsBinding implements ViewBinding {
    @NonNull
    private final StateLayout rootView;
    /**
     * Holds the same object as rootView, so callers can reach the root as stateView.
     */
    @NonNull
    public final StateLayout stateView;
    @NonNull
    public final YxSlidingTabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;

    private FragmentCourseTabsBinding(@NonNull StateLayout rootView, @NonNull YxSlidingTabLayout tabLayout,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.stateView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public StateLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCourseTabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching returns the layout's own root, which bind casts to
        // StateLayout; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_course_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCourseTabsBinding bind(@NonNull View rootView) {
        // The root must be a StateLayout or this cast throws. findViewById also tests the root
        // itself, unlike the child-only findChildViewById.
        return new FragmentCourseTabsBinding((StateLayout) rootView, rootView.findViewById(R.id.tab_layout),
                rootView.findViewById(R.id.view_pager));
    }
}
