/*
 * Binds the fragment_trade_order_simple tree and checks that each required view exists before
 * building the object. inflate creates the tree detached, optionally attaches it, and passes it to
 * bind. bind looks up six views in a fixed order, binds the trade-order include through
 * IncludeTradeOrderBinding, and only then calls the private constructor. If any lookup returns
 * null, bind throws instead of returning a partly filled binding.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.fentalor.stock.R;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Typed references to the views of R.layout.fragment_trade_order_simple. Once bind returns, every
 * field is non-null.
 */
public final class FragmentTradeOrderSimpleBinding implements ViewBinding {
  @NonNull private final CoordinatorLayout rootView;

  @NonNull public final AppBarLayout appBarLayout;

  @NonNull public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull public final NestedScrollView scrollView;

  @NonNull public final IncludeTradeOrderBinding layoutTradeOrder;

  @NonNull public final YxSlidingTabLayout tabLayout;

  @NonNull public final ViewPager viewPager;

  private FragmentTradeOrderSimpleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull NestedScrollView scrollView, @NonNull IncludeTradeOrderBinding layoutTradeOrder,
      @NonNull YxSlidingTabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbar = collapsingToolbar;
    this.scrollView = scrollView;
    this.layoutTradeOrder = layoutTradeOrder;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTradeOrderSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTradeOrderSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the returned view is the layout root itself.
    // Attaching, if asked, goes through addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_trade_order_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTradeOrderSimpleBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById returns null when no matching view is found, and null is the only
      // failure tested here.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.layout_trade_order;
      View layoutTradeOrderView = ViewBindings.findChildViewById(rootView, id);
      if (layoutTradeOrderView == null) {
        break missingId;
      }
      // The include is bound before the last two lookups, so if tab_layout or view_pager is
      // missing, the include binding is built and then dropped. IncludeTradeOrderBinding.bind also
      // casts its root to LinearLayout, so a wrong view type there throws ClassCastException
      // rather than the NullPointerException below.
      IncludeTradeOrderBinding layoutTradeOrder = IncludeTradeOrderBinding.bind(layoutTradeOrderView);

      id = R.id.tab_layout;
      YxSlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root cast throws ClassCastException if
      // the root is not a CoordinatorLayout.
      return new FragmentTradeOrderSimpleBinding((CoordinatorLayout) rootView, appBarLayout,
          collapsingToolbar, scrollView, layoutTradeOrder, tabLayout, viewPager);
    }
    // Example: if scroll_view is absent, the first two lookups pass and id holds R.id.scroll_view.
    // getResourceName then turns it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
