/*
 * Binds the view pager and sliding tab layout of the daily margin stock search layout. inflate
 * hands the root to bind, and bind hands it to the private constructor, which looks up both views
 * by id.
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
import com.flyco.tablayout.SlidingTabLayout;

/**
 * Typed references to the views of R.layout.activity_daily_margin_stock_search.
 */
public final class ActivityDailyMarginStockSearchBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final ViewPager viewPager;
  @NonNull public final SlidingTabLayout tabLayout;

  private ActivityDailyMarginStockSearchBinding(@NonNull View rootView) {
    // The cast requires a LinearLayout root. The lookups are stored as returned, which is null for
    // an id absent from the layout.
    this.rootView = (LinearLayout) rootView;
    viewPager = rootView.findViewById(R.id.view_pager);
    tabLayout = rootView.findViewById(R.id.tab_layout);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDailyMarginStockSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached so that attachment stays under this method's control. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_daily_margin_stock_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyMarginStockSearchBinding bind(@NonNull View rootView) {
    return new ActivityDailyMarginStockSearchBinding(rootView);
  }
}
