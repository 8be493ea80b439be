/*
 * Binds the economic detail layout under a LinearLayout root: a state layout, a chart view with
 * its cross view, text views for name, code, broker, update time, price, change and change rate,
 * previous and next image views, and a recycler view. inflate passes the inflated root to bind.
 * bind calls the private constructor, where every view is found by id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.views.state.StateLayout;

/**
 * Typed references to the views of R.layout.activity_economic_detail.
 */
public final class ActivityEconomicDetailBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final StateLayout stateLayout;
  @NonNull public final EconomicView chartView;
  @NonNull public final EconomicCrossView crossView;
  @NonNull public final TextView tvStockName;
  @NonNull public final TextView tvStockCode;
  @NonNull public final TextView tvBrokerName;
  @NonNull public final TextView tvUpdateTime;
  @NonNull public final TextView tvPrice;
  @NonNull public final TextView tvChange;
  @NonNull public final TextView tvChangeRate;
  @NonNull public final ImageView ivPrev;
  @NonNull public final ImageView ivNext;
  @NonNull public final RecyclerView rvList;

  private ActivityEconomicDetailBinding(@NonNull View rootView) {
    // Casting requires the layout root to be a LinearLayout. Each of the thirteen lookups below
    // keeps whatever findViewById returns, including null.
    this.rootView = (LinearLayout) rootView;
    stateLayout = rootView.findViewById(R.id.state_layout);
    chartView = rootView.findViewById(R.id.chart_view);
    crossView = rootView.findViewById(R.id.cross_view);
    tvStockName = rootView.findViewById(R.id.tv_stock_name);
    tvStockCode = rootView.findViewById(R.id.tv_stock_code);
    tvBrokerName = rootView.findViewById(R.id.tv_broker_name);
    tvUpdateTime = rootView.findViewById(R.id.tv_update_time);
    tvPrice = rootView.findViewById(R.id.tv_price);
    tvChange = rootView.findViewById(R.id.tv_change);
    tvChangeRate = rootView.findViewById(R.id.tv_change_rate);
    ivPrev = rootView.findViewById(R.id.iv_prev);
    ivNext = rootView.findViewById(R.id.iv_next);
    rvList = rootView.findViewById(R.id.rv_list);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEconomicDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent without attaching lets the root take its layout params from parent.
    // Attachment is done below only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_economic_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEconomicDetailBinding bind(@NonNull View rootView) {
    // bind does no lookups itself, so a root from any source works as long as it is a
    // LinearLayout.
    return new ActivityEconomicDetailBinding(rootView);
  }
}
