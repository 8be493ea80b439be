/*
 * Inflates or wraps the multi-asset layout and exposes its root LinearLayout with ten parts. These
 * are a NotificationBar, a SmartRefreshLayout, four TextViews, a switch-account ImageView, a
 * nested binding for the collapse section, a YxSlidingTabLayout and a ScrollViewPager. Both
 * inflate overloads end in bind. bind checks the ten children beneath the root in a fixed order,
 * binds the collapse section through LayoutMultiAssetCollapseBinding, and constructs this binding
 * only when all are found. The first missing child ends the search, and its resource name goes
 * into the NullPointerException.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.ScrollViewPager;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Typed references to the views of R.layout.fragment_multi_asset. Once bind returns, every field
 * is non-null.
 */
public final class FragmentMultiAssetBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final NotificationBar notificationBar;

  @NonNull public final SmartRefreshLayout refreshLayout;

  @NonNull public final TextView tvUserName;

  @NonNull public final TextView tvUserPhone;

  @NonNull public final TextView tvFundAccount;

  @NonNull public final TextView tvDormantLabel;

  @NonNull public final ImageView ivSwitchTradeAccount;

  /**
   * Wraps the collapse section's root; its own children are reached through this nested binding
   * rather than through fields here.
   */
  @NonNull public final LayoutMultiAssetCollapseBinding layoutCollapse;

  @NonNull public final YxSlidingTabLayout tabLayout;

  @NonNull public final ScrollViewPager viewPager;

  private FragmentMultiAssetBinding(@NonNull LinearLayout rootView,
      @NonNull NotificationBar notificationBar, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull TextView tvUserName, @NonNull TextView tvUserPhone, @NonNull TextView tvFundAccount,
      @NonNull TextView tvDormantLabel, @NonNull ImageView ivSwitchTradeAccount,
      @NonNull LayoutMultiAssetCollapseBinding layoutCollapse,
      @NonNull YxSlidingTabLayout tabLayout, @NonNull ScrollViewPager viewPager) {
    this.rootView = rootView;
    this.notificationBar = notificationBar;
    this.refreshLayout = refreshLayout;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
    this.tvFundAccount = tvFundAccount;
    this.tvDormantLabel = tvDormantLabel;
    this.ivSwitchTradeAccount = ivSwitchTradeAccount;
    this.layoutCollapse = layoutCollapse;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiAssetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout's own root for bind's LinearLayout cast;
    // with attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_multi_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiAssetBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    // Example: with every view present up to tv_fund_account but tv_dormant_label missing, id is
    // R.id.tv_dormant_label at the break and the remaining four lookups never run.
    missingId: {
      id = R.id.notification_bar;
      // findChildViewById searches only beneath rootView; a root that is not a ViewGroup makes
      // this first lookup fail, so the message names notification_bar.
      NotificationBar notificationBar = ViewBindings.findChildViewById(rootView, id);
      if (notificationBar == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_user_phone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      id = R.id.tv_fund_account;
      TextView tvFundAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvFundAccount == null) {
        break missingId;
      }

      id = R.id.tv_dormant_label;
      TextView tvDormantLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDormantLabel == null) {
        break missingId;
      }

      id = R.id.iv_switch_trade_account;
      ImageView ivSwitchTradeAccount = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchTradeAccount == null) {
        break missingId;
      }

      id = R.id.layout_collapse;
      // Looked up as a plain View because only the nested binding's bind needs it. The null check
      // comes first, so that bind always receives a found view.
      View layoutCollapseView = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollapseView == null) {
        break missingId;
      }
      // This runs before tab_layout and view_pager are searched, so an exception from the nested
      // bind surfaces here even when later ids are missing too.
      LayoutMultiAssetCollapseBinding layoutCollapse = LayoutMultiAssetCollapseBinding.bind(layoutCollapseView);

      id = R.id.tab_layout;
      YxSlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ScrollViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentMultiAssetBinding((LinearLayout) rootView, notificationBar, refreshLayout,
          tvUserName, tvUserPhone, tvFundAccount, tvDormantLabel, ivSwitchTradeAccount,
          layoutCollapse, tabLayout, viewPager);
    }
    // getResourceName gives the "package:type/entry" form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
