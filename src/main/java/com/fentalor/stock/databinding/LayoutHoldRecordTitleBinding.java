/*
 * Binds a header row of eight TextViews under a LinearLayout root, either on its own or nested
 * inside LayoutHoldRecordBinding. bind requires every TextView to be present. It searches them in
 * a fixed order and throws NullPointerException naming the first missing one, so a caller gets
 * either a fully filled binding or an exception.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.layout_hold_record_title. Once bind returns, every field
 * is non-null.
 */
public final class LayoutHoldRecordTitleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView tvNameTitle;

  @NonNull public final TextView tvValueTitle;

  @NonNull public final TextView tvPriceTitle;

  @NonNull public final TextView tvTodayProfit;

  @NonNull public final TextView tvHoldProfitTitle;

  @NonNull public final TextView tvLoan;

  @NonNull public final TextView tvMarketValuePercent;

  @NonNull public final TextView tvAlertForce;

  /**
   * Only bind calls this constructor, after every argument has passed its null check.
   */
  private LayoutHoldRecordTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvNameTitle, @NonNull TextView tvValueTitle, @NonNull TextView tvPriceTitle,
      @NonNull TextView tvTodayProfit, @NonNull TextView tvHoldProfitTitle,
      @NonNull TextView tvLoan, @NonNull TextView tvMarketValuePercent,
      @NonNull TextView tvAlertForce) {
    this.rootView = rootView;
    this.tvNameTitle = tvNameTitle;
    this.tvValueTitle = tvValueTitle;
    this.tvPriceTitle = tvPriceTitle;
    this.tvTodayProfit = tvTodayProfit;
    this.tvHoldProfitTitle = tvHoldProfitTitle;
    this.tvLoan = tvLoan;
    this.tvMarketValuePercent = tvMarketValuePercent;
    this.tvAlertForce = tvAlertForce;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout parameters and stays detached.
   */
  @NonNull
  public static LayoutHoldRecordTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHoldRecordTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters, and addView attaches the view once. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.layout_hold_record_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHoldRecordTitleBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      // Lookups run in field order, so a layout missing several of these TextViews reports only
      // the earliest one.
      id = R.id.tv_name_title;
      TextView tvNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNameTitle == null) {
        break missingId;
      }

      id = R.id.tv_value_title;
      TextView tvValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvValueTitle == null) {
        break missingId;
      }

      id = R.id.tv_price_title;
      TextView tvPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTitle == null) {
        break missingId;
      }

      id = R.id.tv_today_profit;
      TextView tvTodayProfit = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayProfit == null) {
        break missingId;
      }

      id = R.id.tv_hold_profit_title;
      TextView tvHoldProfitTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHoldProfitTitle == null) {
        break missingId;
      }

      id = R.id.tv_loan;
      TextView tvLoan = ViewBindings.findChildViewById(rootView, id);
      if (tvLoan == null) {
        break missingId;
      }

      id = R.id.tv_market_value_percent;
      TextView tvMarketValuePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketValuePercent == null) {
        break missingId;
      }

      id = R.id.tv_alert_force;
      TextView tvAlertForce = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertForce == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all eight lookups succeed. A root of another type
      // therefore fails with ClassCastException rather than the missing-view message.
      return new LayoutHoldRecordTitleBinding((LinearLayout) rootView, tvNameTitle, tvValueTitle,
          tvPriceTitle, tvTodayProfit, tvHoldProfitTitle, tvLoan, tvMarketValuePercent,
          tvAlertForce);
    }
    // Example: if tv_name_title through tv_hold_profit_title are found but tv_loan is absent, id
    // holds R.id.tv_loan and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
