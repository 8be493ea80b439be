/*
 * Binds layout_multi_asset_collapse under a LinearLayout root. Its children are a background
 * LinearLayout, the money type TextView, hide and expand ImageViews, analysis and total asset
 * TextViews, a GridLayout, five LinearLayouts each followed by a value TextView, and two
 * RecyclerViews for accounts and functions. bind looks up all nineteen children in declaration
 * order and builds the binding only when every one is found. Otherwise it throws
 * NullPointerException naming the first missing id. Both inflate overloads go through bind, so
 * every binding they return is fully filled.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentalor.stock.R;

/**
 * Typed references to the views of R.layout.layout_multi_asset_collapse. Once bind returns, every field
 * is non-null.
 */
public final class LayoutMultiAssetCollapseBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Fields are declared in the order bind searches for them and the order the constructor takes
   * them, which keeps the long argument list lined up with the lookups.
   */
  @NonNull public final LinearLayout assetBackground;

  @NonNull public final TextView moneyTypeTv;

  @NonNull public final ImageView ivHideAmount;

  @NonNull public final TextView tvAssetsAnalysis;

  @NonNull public final TextView tvTotalAsset;

  @NonNull public final ImageView ivExpand;

  /**
   * If the layout holds a view of another type under this id, the generic lookup in bind throws
   * ClassCastException when it is assigned to a GridLayout.
   */
  @NonNull public final GridLayout layoutBottomAsset;

  @NonNull public final LinearLayout layoutMarketValue;

  @NonNull public final TextView tvMarketValue;

  @NonNull public final LinearLayout layoutCashBalance;

  @NonNull public final TextView tvCashBalance;

  @NonNull public final LinearLayout layoutMarginValue;

  @NonNull public final TextView tvMarginValue;

  @NonNull public final LinearLayout layoutAvailableLoan;

  /**
   * Bound from R.id.tv_credit_amount, which bind searches right after layout_available_loan.
   */
  @NonNull public final TextView tvCreditAmount;

  @NonNull public final LinearLayout layoutAvailablePurchase;

  @NonNull public final TextView tvPurchasePower;

  @NonNull public final RecyclerView accountList;

  @NonNull public final RecyclerView functionList;

  /**
   * Called only from bind, with every argument already checked for null.
   */
  private LayoutMultiAssetCollapseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout assetBackground, @NonNull TextView moneyTypeTv,
      @NonNull ImageView ivHideAmount, @NonNull TextView tvAssetsAnalysis,
      @NonNull TextView tvTotalAsset, @NonNull ImageView ivExpand,
      @NonNull GridLayout layoutBottomAsset, @NonNull LinearLayout layoutMarketValue,
      @NonNull TextView tvMarketValue, @NonNull LinearLayout layoutCashBalance,
      @NonNull TextView tvCashBalance, @NonNull LinearLayout layoutMarginValue,
      @NonNull TextView tvMarginValue, @NonNull LinearLayout layoutAvailableLoan,
      @NonNull TextView tvCreditAmount, @NonNull LinearLayout layoutAvailablePurchase,
      @NonNull TextView tvPurchasePower, @NonNull RecyclerView accountList,
      @NonNull RecyclerView functionList) {
    this.rootView = rootView;
    this.assetBackground = assetBackground;
    this.moneyTypeTv = moneyTypeTv;
    this.ivHideAmount = ivHideAmount;
    this.tvAssetsAnalysis = tvAssetsAnalysis;
    this.tvTotalAsset = tvTotalAsset;
    this.ivExpand = ivExpand;
    this.layoutBottomAsset = layoutBottomAsset;
    this.layoutMarketValue = layoutMarketValue;
    this.tvMarketValue = tvMarketValue;
    this.layoutCashBalance = layoutCashBalance;
    this.tvCashBalance = tvCashBalance;
    this.layoutMarginValue = layoutMarginValue;
    this.tvMarginValue = tvMarginValue;
    this.layoutAvailableLoan = layoutAvailableLoan;
    this.tvCreditAmount = tvCreditAmount;
    this.layoutAvailablePurchase = layoutAvailablePurchase;
    this.tvPurchasePower = tvPurchasePower;
    this.accountList = accountList;
    this.functionList = functionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout passed to bind. Every typed child field lies beneath it.
    return rootView;
  }

  @NonNull
  public static LayoutMultiAssetCollapseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMultiAssetCollapseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching lets parent supply layout parameters, and
    // addView then attaches the view once. If attachToParent is true and parent is null, addView
    // throws.
    View root = inflater.inflate(R.layout.layout_multi_asset_collapse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMultiAssetCollapseBinding bind(@NonNull View rootView) {
    // The first lookup that fails keeps its id and breaks out to the throw.
    int id;
    missingId: {
      id = R.id.asset_background;
      // findChildViewById looks only below rootView, so the root LinearLayout itself can never
      // match one of these ids.
      LinearLayout assetBackground = ViewBindings.findChildViewById(rootView, id);
      if (assetBackground == null) {
        break missingId;
      }

      id = R.id.money_type_tv;
      TextView moneyTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (moneyTypeTv == null) {
        break missingId;
      }

      id = R.id.iv_hide_amount;
      ImageView ivHideAmount = ViewBindings.findChildViewById(rootView, id);
      if (ivHideAmount == null) {
        break missingId;
      }

      id = R.id.tv_assets_analysis;
      TextView tvAssetsAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetsAnalysis == null) {
        break missingId;
      }

      id = R.id.tv_total_asset;
      TextView tvTotalAsset = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAsset == null) {
        break missingId;
      }

      id = R.id.iv_expand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.layout_bottom_asset;
      // The generic result is cast to GridLayout at this assignment. A view of another type under
      // this id throws ClassCastException here, before the null check.
      GridLayout layoutBottomAsset = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomAsset == null) {
        break missingId;
      }

      id = R.id.layout_market_value;
      LinearLayout layoutMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutMarketValue == null) {
        break missingId;
      }

      id = R.id.tv_market_value;
      TextView tvMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketValue == null) {
        break missingId;
      }

      id = R.id.layout_cash_balance;
      LinearLayout layoutCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (layoutCashBalance == null) {
        break missingId;
      }

      id = R.id.tv_cash_balance;
      TextView tvCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCashBalance == null) {
        break missingId;
      }

      id = R.id.layout_margin_value;
      LinearLayout layoutMarginValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutMarginValue == null) {
        break missingId;
      }

      id = R.id.tv_margin_value;
      TextView tvMarginValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMarginValue == null) {
        break missingId;
      }

      id = R.id.layout_available_loan;
      LinearLayout layoutAvailableLoan = ViewBindings.findChildViewById(rootView, id);
      if (layoutAvailableLoan == null) {
        break missingId;
      }

      id = R.id.tv_credit_amount;
      TextView tvCreditAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditAmount == null) {
        break missingId;
      }

      id = R.id.layout_available_purchase;
      LinearLayout layoutAvailablePurchase = ViewBindings.findChildViewById(rootView, id);
      if (layoutAvailablePurchase == null) {
        break missingId;
      }

      id = R.id.tv_purchase_power;
      TextView tvPurchasePower = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasePower == null) {
        break missingId;
      }

      // The two lists come last, so they are reached only after all seventeen earlier children
      // have been found.
      id = R.id.account_list;
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.function_list;
      RecyclerView functionList = ViewBindings.findChildViewById(rootView, id);
      if (functionList == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The cast to LinearLayout happens here, so
      // a root of another type throws ClassCastException instead of the missing-view message.
      return new LayoutMultiAssetCollapseBinding((LinearLayout) rootView, assetBackground,
          moneyTypeTv, ivHideAmount, tvAssetsAnalysis, tvTotalAsset, ivExpand, layoutBottomAsset,
          layoutMarketValue, tvMarketValue, layoutCashBalance, tvCashBalance, layoutMarginValue,
          tvMarginValue, layoutAvailableLoan, tvCreditAmount, layoutAvailablePurchase,
          tvPurchasePower, accountList, functionList);
    }
    // Example: if everything through tv_purchase_power exists but function_list does not, id was
    // last set to R.id.function_list and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
